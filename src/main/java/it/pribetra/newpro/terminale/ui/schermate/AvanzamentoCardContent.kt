/*
 * Draws one card for a phase still to be worked. The top row shows the document, the sequence and
 * phase, the article, and a late warning; beside them it shows the residual quantity, the target
 * quantity and the planned minutes. When this card is the open one, it adds a declaration form
 * below. The form reads the current values of caller-owned `MutableState` holders and writes back
 * through small setter lambdas. Starting or restarting the timer sets the start time to the
 * current minute, and a restart also clears the end time.
 */
package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

import it.pribetra.newpro.terminale.rete.CausaleScarto
import it.pribetra.newpro.terminale.rete.FaseDaLavorare

import java.time.LocalTime
import java.time.temporal.ChronoUnit

import kotlinx.coroutines.CoroutineScope

/**
 * Every constructor parameter except `lavorare` and `scope` is a `MutableState` owned by the
 * caller. Other cards share the same holders, so a value typed here lives outside this object.
 */
internal class AvanzamentoCardContent(
    private val lavorare: FaseDaLavorare,
    private val scope: CoroutineScope,
    private val apertaId: MutableState<Int?>,
    private val causali: MutableState<List<CausaleScarto>>,
    private val quantita: MutableState<String>,
    private val scarti: MutableState<String>,
    private val causaleScartoId: MutableState<Int?>,
    private val minuti: MutableState<String>,
    private val inizio: MutableState<LocalTime?>,
    private val fine: MutableState<LocalTime?>,
    private val chiudi: MutableState<Boolean>,
    private val errore: MutableState<String?>,
    private val occupato: MutableState<Boolean>,
    private val avviso: MutableState<String?>,
    private val cerca: MutableState<String?>,
    private val soloRitardo: MutableState<Boolean>,
    private val fasi: MutableState<List<FaseDaLavorare>>
) {
    /**
     * Because this is an extension on `ColumnScope`, it can only be called from inside a column's
     * content lambda.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Column(Modifier.padding(14.dp)) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // `weight(1f)` gives this text column whatever width the right-hand numbers column
                // leaves. Long descriptions wrap instead of pushing the quantities off the card,
                // and the end padding keeps a 10dp gap between the two.
                Column(Modifier.weight(1f).padding(end = 10.dp)) {
                    Text(
                        lavorare.documento,
                        style = MaterialTheme.typography.titleLarge.copy(fontFamily = FontFamily.Monospace)
                    )
                    // As an example, `sequenza` 3, a null `fase` and `descrizioneFase` "Taglio"
                    // give "3. fase · Taglio". A blank or null description drops the " · …" suffix
                    // completely.
                    Text(
                        "${lavorare.sequenza}. ${lavorare.fase ?: "fase"}" +
                            (lavorare.descrizioneFase?.takeIf { it.isNotBlank() }?.let { " · $it" }.orEmpty()),
                        style = MaterialTheme.typography.titleMedium
                    )
                    // A null article or a blank description is dropped before joining. If both are
                    // missing, the text is empty.
                    Text(
                        listOfNotNull(lavorare.articolo, lavorare.descrizione?.takeIf { it.isNotBlank() }).joinToString(" · "),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium
                    )
                    if (lavorare.inRitardo) {
                        // A null `consegna` prints as an empty string, so the late warning still
                        // shows without a date.
                        Text(
                            "consegna ${lavorare.consegna ?: ""} — in ritardo",
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
                Column(horizontalAlignment = Alignment.End) {
                    // A null unit of measure prints as an empty string after the formatted
                    // residual quantity.
                    Text(
                        "${numero(lavorare.residua)} ${lavorare.unitaMisura ?: ""}",
                        style = MaterialTheme.typography.titleLarge
                    )
                    Text(
                        "di " + numero(lavorare.quantitaDaFare),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium
                    )
                    // The planned-minutes line appears only for values above zero, so zero hides
                    // it.
                    if (lavorare.minutiPrevisti > 0.0) {
                        Text(
                            "prev. " + numero(lavorare.minutiPrevisti) + " min",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
            }
            // Only one id can be open at a time. The form therefore appears only on cards whose
            // `lavorazioneId` equals the shared `apertaId`.
            if (apertaId.value == lavorare.lavorazioneId) {
                // Field values are read through `.value` on each composition, so typing recomposes
                // the form. The setter lambdas are wrapped in keyless `remember`, so each is built
                // once while the form stays composed and keeps the holder it captured then.
                ModuloDichiarazione(
                    fase = lavorare,
                    causali = causali.value,
                    quantita = quantita.value,
                    suQuantita = remember { quantitaSetter(quantita) },
                    scarti = scarti.value,
                    suScarti = remember { scartiSetter(scarti) },
                    causaleScartoId = causaleScartoId.value,
                    suCausale = remember { causaleScartoSetter(causaleScartoId) },
                    minuti = minuti.value,
                    suMinuti = remember { minutiSetter(minuti) },
                    inizio = inizio.value,
                    fine = fine.value,
                    suComincio = remember { aggiornaOrario(inizio, fine, minuti) },
                    suFinito = remember { SchermataAvanzamentoAggiornaMinuti(fine, inizio, minuti) },
                    chiudi = chiudi.value,
                    suChiudi = remember { SchermataAvanzamentoChiudi(chiudi) },
                    suDichiara = remember(scope, lavorare) {
                        // The declare handler is keyed on `scope` and `lavorare`. It is rebuilt
                        // when either changes, and it receives every shared holder, including the
                        // phase list, search text and late-only filter.
                        SchermataAvanzamentoDichiara(
                            lavorare,
                            scope,
                            quantita,
                            scarti,
                            minuti,
                            chiudi,
                            errore,
                            causaleScartoId,
                            causali,
                            inizio,
                            fine,
                            occupato,
                            avviso,
                            apertaId,
                            cerca,
                            soloRitardo,
                            fasi
                        )
                    }
                )
            }
        }
    }
}

/** Aggiorna la quantità in buono digitata. */
internal fun quantitaSetter(quantita: MutableState<String>): (String) -> Unit = { quantita.value = it }

/** Aggiorna lo scarto digitato. */
internal fun scartiSetter(scarti: MutableState<String>): (String) -> Unit = { scarti.value = it }

/** Aggiorna i minuti digitati. */
internal fun minutiSetter(minuti: MutableState<String>): (String) -> Unit = { minuti.value = it }

/** Aggiorna la causale di scarto scelta. */
internal fun causaleScartoSetter(causaleScartoId: MutableState<Int?>): (Int?) -> Unit = { causaleScartoId.value = it }

/**
 * "Comincio"/"Ricomincio": l'inizio diventa adesso (al minuto); ricominciando si toglie anche la
 * fine. I minuti digitati restano.
 */
internal fun aggiornaOrario(
    inizio: MutableState<LocalTime?>,
    fine: MutableState<LocalTime?>,
    @Suppress("UNUSED_PARAMETER") minuti: MutableState<String>,
): () -> Unit = {
    if (inizio.value == null) inizio.value = LocalTime.now().truncatedTo(ChronoUnit.MINUTES)
    else { inizio.value = LocalTime.now().truncatedTo(ChronoUnit.MINUTES); fine.value = null }
}
