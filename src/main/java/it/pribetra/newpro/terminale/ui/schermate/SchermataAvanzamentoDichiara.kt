/*
 * Packs the declaration for one phase into a callback with no arguments. It holds the phase, the
 * coroutine scope and the shared form, status and list states. When invoked, it passes them all to
 * dichiara, with the phase last.
 */
package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.runtime.MutableState
import it.pribetra.newpro.terminale.rete.CausaleScarto
import it.pribetra.newpro.terminale.rete.FaseDaLavorare
import java.time.LocalTime
import kotlinx.coroutines.CoroutineScope

internal class SchermataAvanzamentoDichiara(
    private val fase: FaseDaLavorare,
    private val ambito: CoroutineScope,
    private val quantita: MutableState<String>,
    private val scarti: MutableState<String>,
    private val minuti: MutableState<String>,
    private val chiudi: MutableState<Boolean>,
    private val errore: MutableState<String?>,
    private val causaleScartoId: MutableState<Int?>,
    private val causali: MutableState<List<CausaleScarto>>,
    private val inizio: MutableState<LocalTime?>,
    private val fine: MutableState<LocalTime?>,
    private val occupato: MutableState<Boolean>,
    private val avviso: MutableState<String?>,
    private val apertaId: MutableState<Int?>,
    private val cerca: MutableState<String?>,
    private val soloRitardo: MutableState<Boolean>,
    private val fasi: MutableState<List<FaseDaLavorare>>,
) : () -> Unit {
    override fun invoke() {
        // The arguments follow dichiara's order, not the constructor's. Several have the same
        // type, so a swap would still compile. The holders themselves are passed, not their
        // values.
        dichiara(
            ambito, quantita, scarti, minuti, chiudi, errore, causaleScartoId, causali, inizio,
            fine, occupato, avviso, apertaId, cerca, soloRitardo, fasi, fase,
        )
    }
}
