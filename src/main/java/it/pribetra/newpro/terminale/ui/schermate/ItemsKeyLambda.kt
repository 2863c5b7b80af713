package it.pribetra.newpro.terminale.ui.schermate

/** Maps an index to the key of the item at that index. */
class ItemsKeyLambda<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : Function1<Int, Any> {
    /**
     * The index must lie within items, or the list access throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
