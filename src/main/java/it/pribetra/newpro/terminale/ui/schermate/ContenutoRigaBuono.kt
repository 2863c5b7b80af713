/*
 * Renders one voucher row inside a lazy list by passing the row, whether it is open, and its
 * handlers to RigaMateriale. The quantity, lot and location states are shared by every row, and
 * only the row whose id equals apertaId is drawn as open.
 */
package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import it.pribetra.newpro.terminale.rete.DettaglioBuono
import it.pribetra.newpro.terminale.rete.RigaBuono

import kotlinx.coroutines.CoroutineScope

/** Contenuto di una riga del buono nella lista: materiale, modifica e conferma. */
@Composable
internal fun LazyItemScope.ContenutoRigaBuono(
    elementi: List<RigaBuono>,
    d: DettaglioBuono,
    ambito: CoroutineScope,
    buonoId: Int,
    apertaId: MutableState<Int?>,
    quantita: MutableState<String>,
    lotto: MutableState<String>,
    ubicazione: MutableState<String>,
    occupato: MutableState<Boolean>,
    errore: MutableState<String?>,
    avviso: MutableState<String?>,
    buono: MutableState<DettaglioBuono?>,
    indice: Int,
) {
    val riga = elementi[indice]
    // This is true for exactly the row that RigaApertura last recorded in apertaId.
    val apertaQuesta = apertaId.value == riga.id
    // The three field-change handlers are remembered without keys. Each item keeps the handler
    // instances from its first composition, and those stay bound to the state objects passed at
    // that time.
    RigaMateriale(riga, apertaQuesta, d.soloConsultazione,
        quantita.value, remember { QuantitaCambiata(quantita) },
        lotto.value, remember { LottoCambiato(lotto) },
        ubicazione.value, remember { UbicazioneCambiata(ubicazione) },
        onTocca = remember(riga) { RigaApertura(riga, apertaId, quantita, lotto, ubicazione) },
        onConferma = remember(ambito, buonoId, riga) {
            // This handler is rebuilt only when ambito, buonoId or riga changes. The other
            // captured states are not keys.
            ConfermaRiga(riga, ambito, buonoId, occupato, errore, quantita, lotto, ubicazione,
                avviso, apertaId, buono)
        })
}
