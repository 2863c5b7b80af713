/*
 * Renders one row of the phase list as a clickable rounded card. Every row receives the same
 * shared state holders. Tapping a card runs a FaseClickAction that opens or closes it through
 * apertaId. The card body is built by AvanzamentoCardContent, which gets that same state, so there
 * is one form shared by the whole list. Because apertaId holds a single id, only the card whose
 * lavorazioneId matches it is the open one.
 */
package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import it.pribetra.newpro.terminale.rete.CausaleScarto
import it.pribetra.newpro.terminale.rete.FaseDaLavorare
import java.time.LocalTime
import kotlinx.coroutines.CoroutineScope

/** Contenuto composable di ogni riga della lista (equivale al lambda `itemContent`). */
internal class FaseItemContent(
    private val items: List<Any?>,
    private val apertaId: MutableState<Int?>,
    private val quantita: MutableState<String>,
    private val scarti: MutableState<String>,
    private val causaleScartoId: MutableState<Int?>,
    private val minuti: MutableState<String>,
    private val inizio: MutableState<LocalTime?>,
    private val fine: MutableState<LocalTime?>,
    private val chiudi: MutableState<Boolean>,
    private val ambito: CoroutineScope,
    private val causali: MutableState<List<CausaleScarto>>,
    private val errore: MutableState<String?>,
    private val occupato: MutableState<Boolean>,
    private val avviso: MutableState<String?>,
    private val cerca: MutableState<String?>,
    private val soloRitardo: MutableState<Boolean>,
    private val fasi: MutableState<List<FaseDaLavorare>>,
) {
    /**
     * The lazy list calls this with the row index. The returned content reads state, so it
     * recomposes when any shared holder it reads changes.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws ClassCastException if the list holds any element that is not a
        // FaseDaLavorare.
        val f = items[index] as FaseDaLavorare
        Card(
            modifier = Modifier.fillMaxWidth().clickable(
                onClick = remember(f) {
                    // Because of remember(f), the click handler is rebuilt only when the phase
                    // value changes, not on every recomposition.
                    FaseClickAction(
                        f,
                        apertaId,
                        quantita,
                        scarti,
                        causaleScartoId,
                        minuti,
                        inizio,
                        fine,
                        chiudi,
                    )
                },
            ),
            shape = RoundedCornerShape(12.dp),
            content = { with(AvanzamentoCardContent(
                f,
                ambito,
                apertaId,
                causali,
                quantita,
                scarti,
                causaleScartoId,
                minuti,
                inizio,
                fine,
                chiudi,
                errore,
                occupato,
                avviso,
                cerca,
                soloRitardo,
                fasi,
            )) { invoke() } },
        )
    }
}

/**
 * Tocco sulla scheda di una fase: la richiude se è aperta, altrimenti la apre con il modulo
 * svuotato, perché i valori non passino da una fase all'altra.
 */
internal class FaseClickAction(
    private val f: FaseDaLavorare,
    private val apertaId: MutableState<Int?>,
    private val quantita: MutableState<String>,
    private val scarti: MutableState<String>,
    private val causaleScartoId: MutableState<Int?>,
    private val minuti: MutableState<String>,
    private val inizio: MutableState<LocalTime?>,
    private val fine: MutableState<LocalTime?>,
    private val chiudi: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // With apertaId at 7, tapping the card with lavorazioneId 7 sets it to null. Tapping the
        // card with lavorazioneId 9 sets it to 9 and resets the form.
        if (apertaId.value == f.lavorazioneId) {
            apertaId.value = null
        } else {
            apertaId.value = f.lavorazioneId
            // The form holders are shared, so opening another card throws away whatever was typed
            // for the previous one.
            azzeraModulo(quantita, scarti, causaleScartoId, minuti, inizio, fine, chiudi)
        }
    }
}
