package it.pribetra.newpro.terminale.ui.schermate

/**
 * Returns null for any item, so every item shares one content type.
 */
object ItemsDefaultContentType62 : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return null
    }
}
