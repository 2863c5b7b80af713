package it.pribetra.newpro.terminale.ui

/** Lo stato di un lavoro. */
enum class StatoLavoro { DaFare, Iniziato, Finito, Attenzione }
