package it.pribetra.newpro.terminale.ui.schermate

// Tipo di contenuto dell'elemento all'indice dato.
class VersamentoItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Looks up the item by index, then applies contentType; an out-of-range index throws.
        return contentType(items[index])
    }
}
