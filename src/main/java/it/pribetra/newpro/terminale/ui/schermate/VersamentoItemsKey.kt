/*
 * Maps a list index to its item's key by applying key to items[index].
 */
package it.pribetra.newpro.terminale.ui.schermate

// Chiave dell'elemento all'indice dato.
class VersamentoItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
