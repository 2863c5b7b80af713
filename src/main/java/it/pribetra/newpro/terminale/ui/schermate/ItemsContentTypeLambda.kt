package it.pribetra.newpro.terminale.ui.schermate

import it.pribetra.newpro.terminale.rete.BuonoInCoda

/** Maps an index to the content type of the item at that index. */
class ItemsContentTypeLambda(
    private val contentType: (BuonoInCoda) -> Any?,
    private val items: List<BuonoInCoda>,
) : Function1<Int, Any?> {
    /**
     * The index must be valid for items; unlike the key, the result may be null.
     */
    override operator fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
