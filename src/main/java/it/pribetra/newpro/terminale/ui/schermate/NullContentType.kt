package it.pribetra.newpro.terminale.ui.schermate

/**
 * Returns null for every item, so all rows share one content type.
 */
object NullContentType : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
