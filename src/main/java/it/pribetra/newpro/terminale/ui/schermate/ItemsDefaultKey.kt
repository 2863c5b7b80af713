package it.pribetra.newpro.terminale.ui.schermate

/** Default content type for an item: none. */
object ItemsDefaultKey : Function1<Any?, Any?> {
    /**
     * Ignores the item and always returns null, whatever the argument.
     */
    override fun invoke(item: Any?): Any? = null
}
