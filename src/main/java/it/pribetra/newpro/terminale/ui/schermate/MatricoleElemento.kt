/*
 * Draws the Matricola at a given index as a clickable card tinted by its status. The click handler
 * is an ApriMatricola built from the item, the coroutine scope and the shared apertaId, storie and
 * errore state. The card body comes from MatricolaCardContent, which gets the same storie map and
 * apertaId.
 */
package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import it.pribetra.newpro.terminale.rete.Matricola
import it.pribetra.newpro.terminale.rete.PassaggioMatricola
import it.pribetra.newpro.terminale.ui.ambra
import it.pribetra.newpro.terminale.ui.verde
import kotlinx.coroutines.CoroutineScope

@Composable
private fun LazyItemScope.MatricoleElemento(
    elementi: List<Any?>,
    indice: Int,
    ambito: CoroutineScope,
    apertaId: MutableState<Int?>,
    storie: SnapshotStateMap<Int, List<PassaggioMatricola>>,
    errore: MutableState<String?>,
) {
    // The element at this index must be a Matricola, or the cast throws.
    val m = elementi[indice] as Matricola
    // Rebuilt only when m or ambito changes, since apertaId, storie and errore are not keys.
    val alClick = remember(m, ambito) { ApriMatricola(m, apertaId, storie, ambito, errore) }
    // "a magazzino" gets a faint green, "obsoleta" gets surfaceVariant, and any other status gets
    // a faint amber.
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = alClick),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = when (m.stato) {
            "a magazzino" -> verde.copy(alpha = 0.1f)
            "obsoleta" -> MaterialTheme.colorScheme.surfaceVariant
            else -> ambra.copy(alpha = 0.12f)
        }),
    ) {
        // MatricolaCardContent returns a function, which is called here with the card's
        // ColumnScope as receiver.
        MatricolaCardContent(m, storie, apertaId)(this)
    }
}
