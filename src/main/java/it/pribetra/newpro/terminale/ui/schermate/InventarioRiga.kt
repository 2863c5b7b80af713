/*
 * Draws one inventory count as a full-width row. The left column shows where the count was taken
 * and when, plus any linked adjustment document. The right column shows progress as counted over
 * total rows, and below it either the number of differences or the status text.
 */
package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import it.pribetra.newpro.terminale.rete.ConteggioInLista
import it.pribetra.newpro.terminale.ui.ambra
import it.pribetra.newpro.terminale.ui.verde

import kotlin.collections.joinToString
import kotlin.collections.listOfNotNull

/** Riga di un conteggio nella schermata Inventario. */
@Composable
fun InventarioRiga(conteggio: ConteggioInLista) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(14.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) makes the left column take all leftover width, so the right column keeps its
        // natural size and stays against the end edge.
        Column(modifier = Modifier.weight(1f)) {
            // When area is null the title falls back to magazzino.
            Text(conteggio.area ?: conteggio.magazzino, style = MaterialTheme.typography.titleMedium)
            // listOfNotNull drops a null terminale, so no separator is left dangling; take(10)
            // keeps at most the first ten characters of data. Without a terminal this gives just
            // "magazzino · data".
            Text(
                listOfNotNull(
                    conteggio.magazzino,
                    conteggio.data.take(10),
                    conteggio.terminale?.let { "terminale $it" },
                ).joinToString(" · "),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Documento di rettifica collegato, se presente.
            conteggio.documento?.let { numero ->
                Text(
                    "rettifica $numero",
                    style = MaterialTheme.typography.bodyMedium,
                    color = verde,
                )
            }
        }
        Column(horizontalAlignment = Alignment.End) {
            // With 12 rows counted out of 40 this shows "12/40".
            Text("${conteggio.contate}/${conteggio.righe}", style = MaterialTheme.typography.headlineMedium)
            // A zero or negative differences value falls back to statoDescrizione in the neutral
            // color.
            Text(
                // Con differenze il testo le conta e si mostra in ambra, altrimenti mostra lo stato.
                if (conteggio.differenze > 0) "${conteggio.differenze} differenze" else conteggio.statoDescrizione,
                style = MaterialTheme.typography.bodyMedium,
                color = if (conteggio.differenze > 0) ambra else MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
