/*
 * Writes each edited labels text into the shared state that VersamentoRegistraAction later passes
 * to registra.
 */
package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.runtime.MutableState

/** Aggiorna le etichette del versamento. */
internal class VersamentoSetEtichette(private val etichette: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        etichette.value = it
    }
}
