package it.pribetra.newpro.terminale.ui.schermate

/**
 * Ricava la chiave dell'elemento in posizione indicata applicando [key].
 */
class ItemsKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : Function1<Int, Any> {

    /**
     * p1 is a position in items; an out-of-range index throws.
     */
    override operator fun invoke(p1: Int) = key(items[p1])

}
