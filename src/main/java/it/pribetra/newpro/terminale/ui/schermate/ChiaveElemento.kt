package it.pribetra.newpro.terminale.ui.schermate

/** Chiave dell'elemento all'indice. */
internal fun chiaveElemento(elementi: List<Any>, chiave: (Any) -> Any) = { indice: Int -> chiave(elementi[indice]) }
