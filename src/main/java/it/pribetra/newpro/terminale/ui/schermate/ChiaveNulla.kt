package it.pribetra.newpro.terminale.ui.schermate

/** Tipo di contenuto predefinito degli elementi: nessuno. */
internal val chiaveNulla: (Any?) -> Any? = { null }
