package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import it.pribetra.newpro.terminale.rete.OrdineDaVersare
import it.pribetra.newpro.terminale.ui.CardStato
import it.pribetra.newpro.terminale.ui.StatoLavoro
import kotlinx.coroutines.CoroutineScope

// ═════════ VERSAMENTO PROD. ═════════

internal class VersamentoItemContent(
    private val items: List<OrdineDaVersare>,
    private val apertoId: MutableState<Int?>,
    private val rigaApertaId: MutableState<Int?>,
    private val ambito: CoroutineScope,
    private val quantita: MutableState<String>,
    private val lotto: MutableState<String>,
    private val saldo: MutableState<Boolean>,
    private val consumi: MutableState<Map<Int, String>>,
    private val etichette: MutableState<String>,
    private val causaleId: MutableState<Int?>,
    private val errore: MutableState<String?>,
    private val occupato: MutableState<Boolean>,
    private val avviso: MutableState<String?>,
    private val ordini: MutableState<List<OrdineDaVersare>>,
) {
    /**
     * Draws the card for one order; the state holders are shared across all cards, so only one
     * order and one row are open at a time.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
                    // index comes from the lazy list and must be within items.
                    val ordine = items[index]
                    // Ordine già iniziato se almeno una riga ha una quantità già versata
                    val stato = if (ordine.righe.any { it.giaVersata > 0.0 }) StatoLavoro.Iniziato else StatoLavoro.DaFare
                    // Keyed on ordine so the click lambda is rebuilt only when the order changes;
                    // a tap opens this order, or closes it when it is open, and closes any open row.
                    CardStato(stato, suClick = remember(ordine) { { apertoId.value = if (apertoId.value == ordine.documentoId) null else ordine.documentoId; rigaApertaId.value = null } }) {
                        ContenutoRigaVersamento(ordine, apertoId, ambito, rigaApertaId, quantita, lotto, saldo, consumi, etichette, causaleId, errore, occupato, avviso, ordini)
                    }
                }
}
