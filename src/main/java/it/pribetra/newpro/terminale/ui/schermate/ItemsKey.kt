/*
 * Turns a per-item key function into a lookup by index over items; the index must be in range.
 */
package it.pribetra.newpro.terminale.ui.schermate

fun itemsKey(
    key: (Any?) -> Any,
    items: List<Any?>
): (Int) -> Any {
    return object : (Int) -> Any {
        override fun invoke(index: Int): Any {
            return key(items[index])
        }
    }
}
