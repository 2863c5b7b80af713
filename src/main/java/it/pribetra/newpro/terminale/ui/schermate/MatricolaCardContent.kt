/*
 * Draws the body of one serial-number card: code and status, article code and description, and the
 * customer line when the item is at a customer. When apertaId holds this card's id, it also shows
 * the history taken from storie, which is keyed by matricola.id. A missing entry reads as loading
 * and an empty list as never shipped. The class only reads apertaId and storie and never writes
 * either.
 */
package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import it.pribetra.newpro.terminale.rete.Matricola
import it.pribetra.newpro.terminale.rete.PassaggioMatricola

internal class MatricolaCardContent(
    private val matricola: Matricola,
    private val storie: SnapshotStateMap<Int, List<PassaggioMatricola>>,
    private val apertaId: MutableState<Int?>,
) {
    @Composable
    operator fun invoke(card: ColumnScope) {
        Column(Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the code all the width the status text leaves free, so the
                // status sits at the row's right end.
                Text(
                    matricola.codice,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleMedium.copy(fontFamily = FontFamily.Monospace),
                )
                Text(matricola.stato, style = MaterialTheme.typography.bodyLarge)
            }
            Text("${matricola.articoloCodice} \u00b7 ${matricola.articoloDescrizione}", style = MaterialTheme.typography.bodyMedium)
            // Shown only when pressoCliente is set; documentoCorrente is added after a middle dot
            // only if non-null, so customer X with document D gives "X · D".
            if (matricola.pressoCliente != null) {
                val presso = listOfNotNull(matricola.pressoCliente, matricola.documentoCorrente).joinToString(" \u00b7 ")
                Text(presso, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }

            // The history is shown only for the currently expanded serial number
            if (apertaId.value == matricola.id) {
                // Read from the snapshot map during composition, so the card redraws once a
                // history list is stored under its id.
                val storia = storie[matricola.id]
                Text("Storia", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 10.dp))
                // No entry means the fetch has not stored anything yet; each history row joins the
                // dataMat date, direction and document, adding the counterpart only when non-null.
                when {
                    storia == null -> Text("Caricamento\u2026")
                    storia.isEmpty() -> Text("Mai uscita: è sempre stata a magazzino.")
                    else -> storia.forEach { p ->
                        Text(
                            "${dataMat(p.data)} \u00b7 ${p.verso} \u00b7 ${p.documento}" +
                                (p.controparte?.let { " \u00b7 $it" } ?: ""),
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
                // Notes appear only inside the expanded section and only when not blank, so
                // whitespace-only notes are hidden.
                matricola.note?.takeIf { it.isNotBlank() }?.let {
                    Text("Note: $it", style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(top = 6.dp))
                }
            }
        }
    }
}
