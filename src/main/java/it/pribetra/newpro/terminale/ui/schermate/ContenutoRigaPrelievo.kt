package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import it.pribetra.newpro.terminale.rete.DettaglioPrelievo
import it.pribetra.newpro.terminale.rete.RigaPrelievo

import kotlinx.coroutines.CoroutineScope

/**
 * Item body for each pick row. All rows share one set of edit fields, and apertaId marks the open
 * row.
 */
class ContenutoRigaPrelievo(
    private val items: List<Any?>,
    private val dettaglio: DettaglioPrelievo,
    private val ambito: CoroutineScope,
    private val documentoId: Int,
    private val apertaId: MutableState<Int?>,
    private val quantita: MutableState<String>,
    private val lotto: MutableState<String>,
    private val ubicazione: MutableState<String>,
    private val occupato: MutableState<Boolean>,
    private val errore: MutableState<String?>,
    private val colloAttivo: MutableState<Int?>,
    private val avviso: MutableState<String?>,
    private val doc: MutableState<DettaglioPrelievo?>,
) : @Composable LazyItemScope.(Int) -> Unit {

    @Composable
    override fun invoke(p1: LazyItemScope, p2: Int) {
        // Unchecked cast: every entry at an item index must be a RigaPrelievo.
        val riga = items[p2] as RigaPrelievo
        RigaDaPrelevare(
            riga = riga,
            aperta = apertaId.value == riga.id,
            soloConsultazione = dettaglio.soloConsultazione,
            quantita = quantita.value,
            onQuantita = remember { ModificaQuantita(quantita) },
            lotto = lotto.value,
            onLotto = remember { ModificaLotto(lotto) },
            ubicazione = ubicazione.value,
            onUbicazione = remember { ModificaUbicazione(ubicazione) },
            onApri = remember(riga) { ApriRiga(riga, apertaId, quantita, lotto, ubicazione) },
            onConferma = remember(ambito, documentoId, riga) {
                // Rebuilt only when the scope, document or row changes.
                ConfermaRiga(
                    riga, ambito, documentoId, occupato, errore, quantita, lotto,
                    ubicazione, colloAttivo, avviso, apertaId, doc
                )
            },
        )
    }

}
