/*
 * Returns null for any item, so every item shares one content type.
 */
package it.pribetra.newpro.terminale.ui.schermate

object NullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
