/*
 * Maps a list index to the content type tipoContenuto gives for that element.
 */
package it.pribetra.newpro.terminale.ui.schermate

private class PrelievoTipoContenuto(
    private val tipoContenuto: (Any?) -> Any?,
    private val elementi: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(indice: Int): Any? = tipoContenuto(elementi[indice])
}
