/*
 * Writes each edited lot into the shared state, which VersamentoRigaAction resets to the row's
 * lot.
 */
package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.runtime.MutableState

/** Aggiorna il lotto digitato. */
internal class VersamentoSetLotto(private val lotto: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        lotto.value = it
    }
}
