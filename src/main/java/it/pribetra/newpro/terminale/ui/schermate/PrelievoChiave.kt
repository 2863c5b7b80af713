/*
 * Maps a list index to the key that chiave computes for that element.
 */
package it.pribetra.newpro.terminale.ui.schermate

private class PrelievoChiave(
    private val chiave: (Any?) -> Any,
    private val elementi: List<Any?>,
) : (Int) -> Any {
    override fun invoke(indice: Int): Any = chiave(elementi[indice])
}
