/*
 * Shows the button that confirms the whole voucher, unless the voucher is consultation-only. A
 * click launches confermaBuonoBlocco in the given scope. It passes the shared state objects, a
 * reload through caricaBuonoEsito, and an applica callback that writes into buono. The label comes
 * from PulsanteConfermaContenuto and depends on how many rows are done.
 */
package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import it.pribetra.newpro.terminale.rete.DettaglioBuono
import it.pribetra.newpro.terminale.ui.altezzaTocco

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Pulsante di conferma del buono: nascosto nei buoni da sola consultazione. */
@Composable
internal fun LazyItemScope.PulsanteConfermaRiga(
    d: DettaglioBuono,
    ambito: CoroutineScope,
    buonoId: Int,
    occupato: MutableState<Boolean>,
    avviso: MutableState<String?>,
    buono: MutableState<DettaglioBuono?>,
    errore: MutableState<String?>,
    fatte: Int,
) {
    // Nothing is emitted at all for consultation-only vouchers.
    if (d.soloConsultazione) return
    // The button stays disabled whenever occupato is true.
    val attivo = !occupato.value
    // Remembering this with ambito and buonoId as keys gives the Button the same onClick lambda
    // across recompositions.
    val azione = remember(ambito, buonoId) { {
        ambito.launch { confermaBuonoBlocco(occupato, errore, buonoId, avviso,
            caricaDopoScarico = { caricaBuonoEsito(buonoId) }, applica = { buono.value = it }) }
        // This makes the lambda return Unit instead of the Job from launch, so it fits onClick.
        Unit
    } }
    Button(
        onClick = azione,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = altezzaTocco)
            .padding(vertical = 12.dp),
        enabled = attivo,
        content = { PulsanteConfermaContenuto(fatte, d) },
    )
}
