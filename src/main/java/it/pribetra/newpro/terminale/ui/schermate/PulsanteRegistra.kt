package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import it.pribetra.newpro.terminale.rete.CausaleMovimentazione
import it.pribetra.newpro.terminale.ui.altezzaTocco
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun PulsanteRegistra(
    righe: SnapshotStateList<RigaInCorso>,
    ambito: CoroutineScope,
    causale: CausaleMovimentazione,
    occupato: MutableState<Boolean>,
    causaleId: MutableState<Int>,
    magazzinoId: MutableState<Int>,
    errore: MutableState<String>,
    magazzinoDestId: MutableState<Int>,
    avviso: MutableState<String>,
) {
    // Disabled while a save is running or when the list is empty.
    val abilitato = !occupato.value && !righe.isEmpty()
    Button(
        onClick = remember(ambito, causale) {
            {
                SchermataMovimentazioneRegistra(
                    righe, ambito, causaleId, magazzinoId, errore, occupato, causale, magazzinoDestId, avviso,
                )
            }
        },
        enabled = abilitato,
        modifier = Modifier.fillMaxWidth().heightIn(min = altezzaTocco).padding(vertical = 12.dp),
        content = { Text("REGISTRA") },
    )
}
