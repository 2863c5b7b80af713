package it.pribetra.newpro.terminale.ui.schermate

/** Restituisce il tipo di contenuto dell'elemento all'indice dato (equivale a `{ index -> contentType(items[index]) }`). */
internal class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items throws; items must match the shown list.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
