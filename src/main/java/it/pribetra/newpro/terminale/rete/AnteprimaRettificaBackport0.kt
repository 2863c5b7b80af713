package it.pribetra.newpro.terminale.rete
