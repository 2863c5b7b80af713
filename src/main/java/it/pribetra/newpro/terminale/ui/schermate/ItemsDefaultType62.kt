package it.pribetra.newpro.terminale.ui.schermate

/**
 * Maps a list index to contentType(items[index]). An out-of-range index throws.
 */
fun ItemsDefaultType62(
    contentType: (Any?) -> Any?,
    items: List<Any?>
): (Int) -> Any? {
    return object : (Int) -> Any? {
        override fun invoke(p1: Int): Any? {
            return contentType(items[p1])
        }
    }
}
