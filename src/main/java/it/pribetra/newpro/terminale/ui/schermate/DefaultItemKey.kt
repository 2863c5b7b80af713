package it.pribetra.newpro.terminale.ui.schermate

/**
 * Callback di default per il tipo di contenuto di [LazyListScope.items]: restituisce sempre null.
 */
internal val DefaultItemKey: (Any?) -> Nothing? = { null }
