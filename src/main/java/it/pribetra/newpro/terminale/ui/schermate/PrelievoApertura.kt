/*
 * A click handler that calls suApri with the document's id each time it runs.
 */
package it.pribetra.newpro.terminale.ui.schermate

import it.pribetra.newpro.terminale.rete.DocumentoInCoda

internal class PrelievoApertura(
    private val suApri: (Int) -> Unit,
    private val documento: DocumentoInCoda,
) : () -> Unit {
    override fun invoke() = suApri(documento.id)
}
