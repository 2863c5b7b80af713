/*
 * Renders one picking row of a lazy list and connects its callbacks to screen-wide state. invoke
 * casts the item at the index to RigaPrelievo and passes RigaDaPrelevare the current text values
 * plus callback objects. The edit callbacks write straight back into the shared quantity, batch
 * and location holders, while the open and confirm callbacks hand those same holders to apri and
 * conferma. Because the holders are shared, every row edits one set of fields, and a row shows as
 * open only when its id equals apertaId.
 */
package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import it.pribetra.newpro.terminale.rete.DettaglioPrelievo
import it.pribetra.newpro.terminale.rete.RigaPrelievo

import kotlinx.coroutines.CoroutineScope

/**
 * Holds the MutableState references rather than their values, so writes from any callback reach
 * every composable that reads them.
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
) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // Throws if the item at index is null or not a RigaPrelievo, so only row items may be
        // routed here.
        val riga = items[index] as RigaPrelievo
        // The three edit callbacks are remembered without keys, so each call site keeps the
        // holders it captured first; the open callback is rebuilt when riga changes.
        RigaDaPrelevare(
            riga = riga,
            aperta = apertaId.value == riga.id,
            soloLettura = dettaglio.soloConsultazione,
            quantita = quantita.value,
            suQuantita = remember { ModificaQuantita(quantita) },
            lotto = lotto.value,
            suLotto = remember { ModificaLotto(lotto) },
            ubicazione = ubicazione.value,
            suUbicazione = remember { ModificaUbicazione(ubicazione) },
            suApri = remember(riga) { ApriRiga(riga, apertaId, quantita, lotto, ubicazione) },
            suConferma = remember(ambito, documentoId, riga) {
                // ConfermaRiga returns a fresh lambda on every call, so this keyed remember keeps
                // one callback per scope, document and row across recompositions.
                ConfermaRiga(
                    riga, ambito, documentoId, occupato, errore, quantita, lotto,
                    ubicazione, colloAttivo, avviso, apertaId, doc
                )
            },
        )
    }

}

/** Aggiorna la quantità digitata. */
internal class ModificaQuantita(private val quantita: MutableState<String>) : (String) -> Unit {
    /**
     * Stores the text as typed with no parsing or trimming, and the batch and location classes
     * below do the same.
     */
    override fun invoke(it: String) {
        quantita.value = it
    }
}

/** Aggiorna il lotto digitato. */
internal class ModificaLotto(private val lotto: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        lotto.value = it
    }
}

/** Aggiorna l'ubicazione digitata. */
internal class ModificaUbicazione(private val ubicazione: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        ubicazione.value = it
    }
}

/** Apre la riga coi suoi valori (vedi [apri]). */
internal class ApriRiga(
    private val riga: RigaPrelievo,
    private val apertaId: MutableState<Int?>,
    private val quantita: MutableState<String>,
    private val lotto: MutableState<String>,
    private val ubicazione: MutableState<String>,
) : () -> Unit {
    override fun invoke() = apri(apertaId, quantita, lotto, ubicazione, riga)
}

/** Conferma la riga nel collo attivo (vedi [conferma]). */
internal fun ConfermaRiga(
    riga: RigaPrelievo,
    ambito: CoroutineScope,
    documentoId: Int,
    occupato: MutableState<Boolean>,
    errore: MutableState<String?>,
    quantita: MutableState<String>,
    lotto: MutableState<String>,
    ubicazione: MutableState<String>,
    colloAttivo: MutableState<Int?>,
    avviso: MutableState<String?>,
    apertaId: MutableState<Int?>,
    doc: MutableState<DettaglioPrelievo?>,
): () -> Unit = {
    conferma(ambito, documentoId, occupato, colloAttivo, doc, errore, avviso, apertaId, quantita, lotto, ubicazione, riga)
}
