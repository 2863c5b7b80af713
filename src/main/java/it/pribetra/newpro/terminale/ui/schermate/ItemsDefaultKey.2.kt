package it.pribetra.newpro.terminale.ui.schermate

/**
 * Tipo di contenuto predefinito per gli elementi della lista: sempre nullo.
 */
object ItemsDefaultKey : Function1<Any?, Any?> {

    /**
     * Ignores its argument, so every element maps to null.
     */
    override fun invoke(p1: Any?): Any? = null

}
