/*
 * Callback that writes the flag it receives into the shared close state.
 */
package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.runtime.MutableState

internal class SchermataAvanzamentoChiudi(
    private val chiudi: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(valore: Boolean) {
        chiudi.value = valore
    }
}
