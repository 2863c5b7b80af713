/*
 * Draws the list item with the button that asks for a rettifica preview of one count. The
 * MutableState objects are shared with the caller, so occupato disables the button while any call
 * that uses the same state is running. A click launches chiediAnteprimaRettifica in ambito, and
 * that call fills anteprima or errore.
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

import it.pribetra.newpro.terminale.rete.AnteprimaRettifica
import it.pribetra.newpro.terminale.rete.DettaglioConteggio
import it.pribetra.newpro.terminale.ui.altezzaTocco

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PulsanteRettificaItem(
    private val d: DettaglioConteggio,
    private val ambito: CoroutineScope,
    private val conteggioId: Int,
    private val occupato: MutableState<Boolean>,
    private val anteprima: MutableState<AnteprimaRettifica?>,
    private val errore: MutableState<String?>,
) {

    /**
     * Being operator invoke, an instance is called like a composable function from inside a lazy
     * list item.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Counts opened read-only get no button.
        if (!d.soloConsultazione) {
            // Reading occupato.value here makes this composition recompose when the flag changes,
            // so the button re-enables once the call ends.
            val abilitato = !occupato.value
            Button(
                onClick = remember(ambito, conteggioId) { { ambito.launch { chiediAnteprimaRettifica(occupato, conteggioId, anteprima, errore) } } },
                enabled = abilitato,
                modifier = Modifier.fillMaxWidth().heightIn(min = altezzaTocco).padding(top = 12.dp),
                content = { Text("Anteprima rettifica") },
            )
        }
    }
}
