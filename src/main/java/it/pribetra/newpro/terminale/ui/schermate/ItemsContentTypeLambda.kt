package it.pribetra.newpro.terminale.ui.schermate

/** Maps an index to the content type of the item at that index. */
class ItemsContentTypeLambda<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : Function1<Int, Any?> {
    /**
     * The index must be valid for items; unlike the key, the result may be null.
     */
    override operator fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
