/*
 * Gives every item null as its content type, so all items share one type.
 */
package it.pribetra.newpro.terminale.ui.schermate

object ItemsDefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
