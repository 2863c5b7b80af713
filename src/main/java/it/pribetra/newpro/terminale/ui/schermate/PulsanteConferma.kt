/*
 * Shows the confirm-picking button as a lazy list item unless the document is view-only. A tap
 * launches confermaPrelievo in the given coroutine scope with the screen's shared states. The
 * button is enabled only while occupato is false, and this class reads occupato but never sets it.
 */
package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import it.pribetra.newpro.terminale.rete.DettaglioPrelievo
import it.pribetra.newpro.terminale.ui.altezzaTocco

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PulsanteConferma(
    private val dettaglio: DettaglioPrelievo,
    private val ambito: CoroutineScope,
    private val documentoId: Int,
    private val occupato: MutableState<Boolean>,
    private val avviso: MutableState<String?>,
    private val doc: MutableState<DettaglioPrelievo?>,
    private val errore: MutableState<String?>,
    private val colloAttivo: MutableState<Int?>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        if (!dettaglio.soloConsultazione) {
            val attivo = !occupato.value
            // onClick is remembered by scope and document id only, so holders passed later are not
            // captured until one of those keys changes; each tap launches a new coroutine.
            Button(
                onClick = remember(ambito, documentoId) {
                    { ambito.launch { confermaPrelievo(documentoId, occupato, errore, avviso, doc, colloAttivo) } }
                },
                enabled = attivo,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = altezzaTocco)
                    .padding(vertical = 12.dp),
            ) { Text("Conferma prelevato") }
        }
    }

}
