package it.pribetra.newpro.terminale.ui.schermate

/** Restituisce la chiave dell'elemento all'indice dato (equivale a `{ index -> key(items[index]) }`). */
internal class ItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items throws; items must match the shown list.
     */
    override fun invoke(index: Int) = key(items[index])
}
