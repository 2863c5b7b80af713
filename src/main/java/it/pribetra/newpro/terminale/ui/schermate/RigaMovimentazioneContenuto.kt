/*
 * Shows one pending movement line: a left column with item code and variant, the description and a
 * location and lot summary, then the quantity with its unit and a delete button that removes this
 * row's position from the shared snapshot list passed in.
 */
package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

@Composable
internal fun RigaMovimentazioneContenuto(riga: RigaInCorso, indice: Int, righe: SnapshotStateList<RigaInCorso>) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(14.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // A null or blank variante is dropped, so articolo "ABC" with variante "R1" shows "ABC
            // · R1", and with " " shows just "ABC".
            Text(
                text = "${riga.articolo}${riga.variante?.takeIf { it.isNotBlank() }?.let { " · $it" } ?: ""}",
                style = MaterialTheme.typography.titleMedium.copy(fontFamily = FontFamily.Monospace),
            )
            Text(text = riga.descrizione, style = MaterialTheme.typography.bodyMedium)
            // Null parts are skipped, and a blank lot is skipped too, but blank locations are
            // kept; with only arrivo "B2" and lotto "L7" this gives "a B2 · lotto L7".
            val dove = listOfNotNull(
                riga.ubicazionePartenza?.let { "da $it" },
                riga.ubicazioneArrivo?.let { "a $it" },
                riga.lotto?.takeIf { it.isNotBlank() }?.let { "lotto $it" },
            ).joinToString(" · ")
            // When all three parts are absent the joined string is empty and this third line is
            // left out.
            if (dove.isNotBlank()) {
                Text(
                    text = dove,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
        Text(
            text = "${numeroIta(riga.quantita)} ${riga.unita ?: ""}",
            style = MaterialTheme.typography.titleLarge,
        )
        // The handler is remembered per indice, so it is rebuilt when the row's position changes
        // and then removes the element at the new position.
        IconButton(
            onClick = remember(indice) { RimuoviRiga(righe, indice) },
            content = { Icon(Icons.Filled.Delete, contentDescription = "Rimuovi riga") },
        )
    }
}
