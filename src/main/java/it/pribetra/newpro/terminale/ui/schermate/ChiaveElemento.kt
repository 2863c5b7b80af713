/*
 * Maps a list index to the key of the item at that index, either as a lambda or as a
 * ChiaveElemento instance.
 */
package it.pribetra.newpro.terminale.ui.schermate

/** Chiave dell'elemento all'indice. */
internal fun chiaveElemento(elementi: List<Any>, chiave: (Any) -> Any) = { indice: Int -> chiave(elementi[indice]) }

class ChiaveElemento<R>(private val key: (R) -> Any, private val items: List<R>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
