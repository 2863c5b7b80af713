/*
 * Wraps one row's register step as a no-argument callback. It captures the order, the row, the
 * coroutine scope and the screen's shared mutable states, and on invoke hands them all to
 * registra.
 */
package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.runtime.MutableState
import it.pribetra.newpro.terminale.rete.OrdineDaVersare
import it.pribetra.newpro.terminale.rete.RigaDaVersare
import kotlinx.coroutines.CoroutineScope

/** Registra il versamento della riga dell'ordine. */
internal class VersamentoRegistraAction(
    private val ordine: OrdineDaVersare,
    private val riga: RigaDaVersare,
    private val ambito: CoroutineScope,
    private val causaleId: MutableState<Int?>,
    private val quantita: MutableState<String>,
    private val errore: MutableState<String?>,
    private val etichette: MutableState<String>,
    private val occupato: MutableState<Boolean>,
    private val lotto: MutableState<String>,
    private val saldo: MutableState<Boolean>,
    private val consumi: MutableState<Map<Int, String>>,
    private val avviso: MutableState<String?>,
    private val rigaApertaId: MutableState<Int?>,
    private val ordini: MutableState<List<OrdineDaVersare>>
) : () -> Unit {
    /**
     * The state holders themselves are forwarded, not their current values, so registra can read
     * and update the latest typed quantity, lot, balance flag, consumptions and labels.
     */
    override fun invoke() {
        // Arguments follow registra's parameter order, with ordine and riga last; keep them
        // aligned if that signature changes.
        registra(
            ambito,
            causaleId,
            quantita,
            errore,
            etichette,
            occupato,
            lotto,
            saldo,
            consumi,
            avviso,
            rigaApertaId,
            ordini,
            ordine,
            riga
        )
    }
}
