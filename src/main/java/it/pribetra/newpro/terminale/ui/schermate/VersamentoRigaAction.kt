/*
 * Toggles a product row open or closed. Opening a different row also resets the input fields
 * shared by all rows, so values typed for one row do not carry over to the newly opened one.
 */
package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.runtime.MutableState
import it.pribetra.newpro.terminale.rete.RigaDaVersare

/** Apre la riga azzerando i campi di inserimento, oppure la chiude se già aperta. */
internal class VersamentoRigaAction(
    private val riga: RigaDaVersare,
    private val rigaApertaId: MutableState<Int?>,
    private val quantita: MutableState<String>,
    private val lotto: MutableState<String>,
    private val saldo: MutableState<Boolean>,
    private val consumi: MutableState<Map<Int, String>>,
    private val etichette: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        if (rigaApertaId.value != riga.rigaId) {
            rigaApertaId.value = riga.rigaId
            quantita.value = ""
            // The lot starts prefilled from the row's own lot, or empty when that is null.
            lotto.value = riga.lotto.orEmpty()
            saldo.value = false
            consumi.value = emptyMap()
            etichette.value = ""
        } else {
            rigaApertaId.value = null
        }
    }
}
