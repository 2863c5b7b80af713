/*
 * Toggles which order is expanded: invoking it on the open order collapses it, while any other
 * order opens instead. Either way the open row is cleared.
 */
package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.runtime.MutableState
import it.pribetra.newpro.terminale.rete.OrdineDaVersare

/** Apre o chiude l'ordine e chiude la riga aperta. */
internal class VersamentoApertoAction(
    private val ordine: OrdineDaVersare,
    private val apertoId: MutableState<Int?>,
    private val rigaApertaId: MutableState<Int?>
) : () -> Unit {
    override fun invoke() {
        apertoId.value = if (apertoId.value == ordine.documentoId) null else ordine.documentoId
        // Cleared on every toggle so no row from the previous order stays open.
        rigaApertaId.value = null
    }
}
