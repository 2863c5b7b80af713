/*
 * Renders one stock-count row: item code, variant, description and location details on the left,
 * and expected quantity, counted quantity and any difference on the right. When the shared
 * apertaId state equals this row's id, an entry row with a decimal field and a confirm button
 * appears below. The class keeps no state of its own, because every mutable value arrives as a
 * MutableState owned by the caller, so edits and confirmation results reach whatever else reads
 * those states. Confirming builds a ConfermaConteggio from those states, the coroutine scope and
 * conteggioId, and invokes it immediately.
 */
package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import it.pribetra.newpro.terminale.rete.DettaglioConteggio
import it.pribetra.newpro.terminale.rete.RigaConteggio
import it.pribetra.newpro.terminale.ui.altezzaTocco
import it.pribetra.newpro.terminale.ui.ambra

import kotlinx.coroutines.CoroutineScope

class RigaConteggioContenuto(
    private val conteggio: RigaConteggio,
    private val apertaId: MutableState<Int?>,
    private val ambito: CoroutineScope,
    private val conteggioId: Int,
    private val contata: MutableState<String>,
    private val errore: MutableState<String?>,
    private val occupato: MutableState<Boolean>,
    private val avviso: MutableState<String?>,
    private val dettaglio: MutableState<DettaglioConteggio?>,
) {
    @Composable
    fun ColumnScope.Contenuto() {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Column(modifier = Modifier.weight(1f).padding(end = 8.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    // The variant is appended after a middle dot only when it is non-null and not
                    // blank. For example, code "A12" with variant "R" gives "A12 · R", and a null
                    // code contributes an empty prefix.
                    Text(
                        "${conteggio.articoloCodice.orEmpty()}${conteggio.variante?.takeIf { it.isNotBlank() }?.let { " · $it" }.orEmpty()}",
                        style = MaterialTheme.typography.titleMedium.copy(fontFamily = FontFamily.Monospace),
                    )
                    Text(conteggio.descrizione, style = MaterialTheme.typography.bodyMedium)
                    // Only non-null, non-blank parts survive listOfNotNull. For example, location
                    // "B3", a blank lot and aggiunta true join to "B3 · aggiunta".
                    val dove = listOfNotNull(
                        conteggio.ubicazione?.takeIf { it.isNotBlank() },
                        conteggio.lotto?.takeIf { it.isNotBlank() }?.let { "lotto $it" },
                        if (conteggio.aggiunta) "aggiunta" else null,
                    ).joinToString(" · ")
                    // When all three parts are missing, joinToString on the empty list yields an
                    // empty string, so the line is skipped.
                    if (dove.isNotBlank()) {
                        Text(dove, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                    }
                }
                Column(horizontalAlignment = Alignment.End) {
                    Text(
                        "risulta ${numeroIta(conteggio.giacenza)}",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // A null count shows an em dash, which keeps uncounted rows visibly distinct
                    // from a count of zero.
                    Text(conteggio.contata?.let { numeroIta(it) } ?: "—", style = MaterialTheme.typography.headlineMedium)
                    // The difference appears only when it is non-null and nonzero. A positive
                    // value gets an explicit "+", so 2.5 becomes "+" followed by numeroIta(2.5),
                    // while negatives get no prefix here.
                    conteggio.differenza?.takeIf { it != 0.0 }?.let { diff ->
                        val segno = if (diff > 0) "+" else ""
                        Text("$segno${numeroIta(diff)}", color = ambra, style = MaterialTheme.typography.titleMedium)
                    }
                }
            }
            // Inserimento della quantità contata, solo per la riga aperta
            if (apertaId.value == conteggio.id) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Every edit is stored as whatever filtraQuantita returns, so the field only
                    // ever shows that result.
                    OutlinedTextField(
                        value = contata.value,
                        onValueChange = { contata.value = filtraQuantita(it) },
                        modifier = Modifier.weight(1f).heightIn(min = altezzaTocco),
                        label = { Text("Contata") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    )
                    // A fresh ConfermaConteggio is built on every click and called at once through
                    // (). It receives the same state objects this row reads, so whatever it
                    // changes in apertaId, errore, occupato, avviso or dettaglio is what this
                    // screen recomposes with.
                    Button(
                        onClick = {
                            ConfermaConteggio(
                                conteggio,
                                contata,
                                errore,
                                ambito,
                                conteggioId,
                                occupato,
                                avviso,
                                apertaId,
                                dettaglio
                            )()
                        },
                        modifier = Modifier.heightIn(min = altezzaTocco),
                    ) { Text("Conferma") }
                }
            }
        }
    }
}
