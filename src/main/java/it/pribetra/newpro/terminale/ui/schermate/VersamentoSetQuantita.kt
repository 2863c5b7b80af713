/*
 * Writes each edited quantity text unparsed; VersamentoRigaAction clears it to empty when a row
 * opens.
 */
package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.runtime.MutableState

/** Aggiorna la quantità digitata. */
internal class VersamentoSetQuantita(private val quantita: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        quantita.value = it
    }
}
