/*
 * Turns a per-item content-type function into a lookup by index over items; the index must be in
 * range.
 */
package it.pribetra.newpro.terminale.ui.schermate

fun itemsContentType(
    contentType: (Any?) -> Any?,
    items: List<Any?>
): (Int) -> Any? {
    return object : (Int) -> Any? {
        override fun invoke(index: Int): Any? {
            return contentType(items[index])
        }
    }
}
