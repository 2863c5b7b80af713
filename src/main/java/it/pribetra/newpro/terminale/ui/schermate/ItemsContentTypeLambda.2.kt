package it.pribetra.newpro.terminale.ui.schermate

/**
 * Ricava il tipo di contenuto dell'elemento in posizione indicata applicando [contentType].
 */
class ItemsContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {

    /**
     * p1 is a position in items; an out-of-range index throws.
     */
    override fun invoke(p1: Int) = contentType(items[p1])

}
