package it.pribetra.newpro.terminale.ui.schermate

/** Tipo dell'elemento all'indice. */
internal fun tipoElemento(elementi: List<Any>, tipo: (Any) -> Any?) = { indice: Int -> tipo(elementi[indice]) }
