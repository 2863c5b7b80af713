package it.pribetra.newpro.terminale.ui.schermate

import it.pribetra.newpro.terminale.rete.BuonoInCoda

/** Maps an index to the key of the item at that index. */
class ItemsKeyLambda(
    private val key: (BuonoInCoda) -> Any,
    private val items: List<BuonoInCoda>,
) : Function1<Int, Any> {
    /**
     * The index must lie within items, or the list access throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
