package it.pribetra.newpro.terminale.ui.schermate

// Chiave per itemsIndexed: applica la funzione chiave all'indice e all'elemento in quella posizione.
fun <T> itemsIndexedKey(key: (Int, T) -> Any, items: List<T>): (Int) -> Any = { index -> key(index, items[index]) }
