/*
 * Returns null for every element, whatever its value or type.
 */
package it.pribetra.newpro.terminale.ui.schermate

private object PrelievoContenutoNullo : (Any?) -> Nothing? {
    override fun invoke(elemento: Any?): Nothing? = null
}
