/*
 * Shows a screen that searches serial-numbered items by a scanned or typed text, optionally
 * filtered by state, and lists the matches with an expandable history under each row. Each search
 * runs as one cancellable job, whose result fills the list and the total, and a single hit is
 * opened at once. Opening a row goes through apriMatricola, which toggles the one open id and
 * calls caricaStoria to fetch that item's history into a map keyed by id. Failures from both the
 * search and the history loads write to the same error state, which also decides whether an open
 * row shows its loading indicator. dataMat formats each history entry's date.
 */
package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import it.pribetra.newpro.terminale.dati.Esito
import it.pribetra.newpro.terminale.dati.chiamaApi
import it.pribetra.newpro.terminale.rete.Matricola
import it.pribetra.newpro.terminale.rete.PassaggioMatricola
import it.pribetra.newpro.terminale.ui.Avviso
import it.pribetra.newpro.terminale.ui.CampoLettura
import it.pribetra.newpro.terminale.ui.Caricamento
import it.pribetra.newpro.terminale.ui.Intestazione
import it.pribetra.newpro.terminale.ui.Riga
import it.pribetra.newpro.terminale.ui.SchedaScura
import it.pribetra.newpro.terminale.ui.ambra
import it.pribetra.newpro.terminale.ui.biancoSporco
import it.pribetra.newpro.terminale.ui.grigioTenue
import it.pribetra.newpro.terminale.ui.iconaFunzione

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// Le matricole: si cerca con una lettura (seriale) o digitando il codice
// dell'articolo, e ogni riga apre la sua storia.

@Composable
fun SchermataMatricole(suIndietro: () -> Unit) {
    // The scope is bound to this composable, so searches and history loads launched in it are
    // cancelled when the screen leaves composition.
    val ambito = rememberCoroutineScope()
    var matricole by remember { mutableStateOf(listOf<Matricola>()) }
    var totale by remember { mutableStateOf(0) }
    // Null means no filter, and the chips set one of two strings. The value is sent to the search
    // together with the text.
    var statoFiltro by remember { mutableStateOf<String?>(null) }
    // Remembered so that the filter chips can rerun the previous query. It stays empty until the
    // first search starts.
    var ultimaRicerca by remember { mutableStateOf("") }
    // Kept as a state object, not only as a delegate, because apriMatricola reads and writes it
    // from outside this function. The aperta delegate below reads and writes the same state.
    val apertaId = remember { mutableStateOf<Int?>(null) }
    var aperta by apertaId
    // Histories cached by item id and filled only by caricaStoria. A new search does not clear
    // this map.
    val storie = remember { mutableStateMapOf<Int, List<PassaggioMatricola>>() }
    // Kept as a state object for the same reason as apertaId: caricaStoria and apriMatricola
    // receive it so they can report failures.
    val statoErrore = remember { mutableStateOf<String?>(null) }
    var errore by statoErrore
    var avviso by remember { mutableStateOf<String?>(null) }
    var occupato by remember { mutableStateOf(false) }
    // Handle of the running search, kept only so the next search can cancel it.
    var ricerca by remember { mutableStateOf<Job?>(null) }

    // The text defaults to the last query, so a chip click reruns it with the new filter.
    fun cerca(testo: String = ultimaRicerca) {
        // A search still running is cancelled, so its late answer cannot replace this one's.
        ricerca?.cancel()
        ricerca = ambito.launch {
            occupato = true
            errore = null
            avviso = null
            // Saved inside the job before the call, so changing the filter during this search
            // reruns this same text.
            ultimaRicerca = testo
            // statoFiltro is read when the job runs, so a filter set just before cerca is called
            // applies to this search.
            when (val esito = chiamaApi { cercaMatricole(testo, statoFiltro) }) {
                is Esito.Ok -> {
                    matricole = esito.valore.matricole
                    totale = esito.valore.totale
                    if (matricole.isEmpty()) {
                        avviso = "Nessuna matricola per «$testo»."
                    }
                    // Exactly one match is opened and its history loaded straight away. With two
                    // or more matches, nothing new is opened and aperta keeps any earlier value.
                    if (matricole.size == 1) {
                        aperta = matricole[0].id
                        // This load is launched in ambito, not as a child of this job, so
                        // cancelling the search does not stop it.
                        caricaStoria(matricole[0].id, storie, ambito, statoErrore)
                    }
                }
                is Esito.Errore -> {
                    // On failure the list and count are cleared, so the header falls back to the
                    // prompt.
                    matricole = emptyList()
                    totale = 0
                    errore = esito.messaggio
                }
            }
            occupato = false
        }
    }

    Column(
        modifier = Modifier.fillMaxSize(),
    ) {
        Intestazione(
            titolo = "Matricole",
            sottotitolo = if (totale > 0) {
                "$totale trovate"
            } else {
                "Leggi il numero di serie"
            },
            icona = iconaFunzione("matricole"),
        ) {
            IconButton(onClick = suIndietro) {
                Text("‹", color = biancoSporco, fontSize = 24.sp)
            }
        }
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Each read or submitted text starts a fresh search with that text.
            CampoLettura("Numero di serie, o codice dell'articolo") { cerca(it) }
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each chip sets the filter first and then reruns the last search. The selected
                // state is derived only from statoFiltro.
                FilterChip(
                    selected = statoFiltro == null,
                    onClick = {
                        statoFiltro = null
                        cerca()
                    },
                    label = { Text("Tutte") },
                )
                FilterChip(
                    selected = statoFiltro == "magazzino",
                    onClick = {
                        statoFiltro = "magazzino"
                        cerca()
                    },
                    label = { Text("In magazzino") },
                )
                FilterChip(
                    selected = statoFiltro == "cliente",
                    onClick = {
                        statoFiltro = "cliente"
                        cerca()
                    },
                    label = { Text("Al cliente") },
                )
            }
            Avviso(errore)
            Avviso(avviso, ambra)
            Caricamento(occupato)
        }
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            items(matricole) { m ->
                SchedaScura(
                    onClick = { apriMatricola(apertaId, storie, ambito, statoErrore, m) },
                ) {
                    Row(verticalAlignment = Alignment.Top) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                m.articoloCodice,
                                color = ambra,
                                fontSize = 12.sp,
                            )
                            Riga(m.articoloDescrizione, almeno = 1)
                            // The serial line appears only when the code is not blank, and it is
                            // cut to one line.
                            if (m.codice.isNotBlank()) {
                                Text(
                                    m.codice,
                                    color = ambra,
                                    fontSize = 13.sp,
                                    fontFamily = FontFamily.Monospace,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                )
                            }
                        }
                        Spacer(Modifier.width(10.dp))
                        Text(
                            m.stato.uppercase(),
                            color = biancoSporco,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                    // Details render only for the row whose id equals the open id.
                    if (aperta == m.id) {
                        // Dove si trova (cliente e documento corrente) e le note, se ci sono.
                        if (m.pressoCliente != null) {
                            Text(
                                listOfNotNull(m.pressoCliente, m.documentoCorrente).joinToString(" · "),
                                color = grigioTenue,
                                fontSize = 12.sp,
                            )
                        }
                        m.note?.takeIf { it.isNotBlank() }?.let {
                            Text("Note: $it", color = grigioTenue, fontSize = 12.sp)
                        }
                        // La storia del pezzo: il percorso passo passo.
                        val storia = storie[m.id]
                        // Null means the history is not loaded yet or its load failed. The
                        // indicator is hidden while any error is shown, so a failed load does not
                        // show it indefinitely, and a search error hides it as well.
                        when {
                            storia == null -> if (errore == null) {
                                Caricamento(true)
                            }
                            storia.isEmpty() -> Text(
                                "Nessun passaggio registrato.",
                                color = grigioTenue,
                                fontSize = 12.sp,
                            )
                            else -> Column(
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                for (p in storia) {
                                    Row(verticalAlignment = Alignment.Top) {
                                        Column(modifier = Modifier.weight(1f)) {
                                            Text(
                                                p.verso,
                                                color = biancoSporco,
                                                fontSize = 12.sp,
                                                fontWeight = FontWeight.SemiBold,
                                            )
                                            // Il documento, e la controparte se c'è.
                                            val riferimento = listOfNotNull(p.documento.ifBlank { null }, p.controparte).joinToString(" · ")
                                            // A blank document becomes null. For example, document
                                            // "" with counterpart "X" gives just "X", and with
                                            // neither the joined text is empty and the line is
                                            // skipped.
                                            if (riferimento.isNotBlank()) {
                                                Text(
                                                    riferimento,
                                                    color = grigioTenue,
                                                    fontSize = 11.sp,
                                                    maxLines = 1,
                                                    overflow = TextOverflow.Ellipsis,
                                                )
                                            }
                                        }
                                        // The date sits beside the weighted column and is
                                        // formatted by dataMat.
                                        Text(
                                            dataMat(p.data),
                                            color = grigioTenue,
                                            fontSize = 11.sp,
                                            fontFamily = FontFamily.Monospace,
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Fetches one item's history in the given scope and stores it under its id. On failure it writes
 * the message to the shared error state and leaves the map unchanged.
 */
internal fun caricaStoria(
    id: Int,
    storie: SnapshotStateMap<Int, List<PassaggioMatricola>>,
    ambito: CoroutineScope,
    errore: MutableState<String?>,
) {
    // An id already in the map returns at once. Because an id is added only on success, a failed
    // load is tried again the next time the row opens.
    if (id in storie) return
    ambito.launch {
        when (val esito = chiamaApi(CaricaStoriaMatricola(id))) {
            is Esito.Ok -> storie[id] = esito.valore
            is Esito.Errore -> errore.value = esito.messaggio
        }
    }
}

// Apre la riga e carica la storia; se era già aperta la chiude.
internal fun apriMatricola(
    apertaId: MutableState<Int?>,
    storie: SnapshotStateMap<Int, List<PassaggioMatricola>>,
    ambito: CoroutineScope,
    errore: MutableState<String?>,
    m: Matricola,
) {
    // A different id replaces the open one, which closes the previous row. The same id closes the
    // row.
    if (apertaId.value != m.id) {
        apertaId.value = m.id
        // This runs on every open and relies on the check inside caricaStoria to skip ids already
        // cached.
        caricaStoria(m.id, storie, ambito, errore)
    } else {
        apertaId.value = null
    }
}

// "2026-07-09" → "09/07/2026"; se non è una data resta com'è.
internal fun dataMat(iso: String): String {
    // take(10) drops anything after the first ten characters, then the rest is split on hyphens.
    val p = iso.take(10).split("-")
    // For example, "1-2-3" splits into three parts and becomes "3/2/1". "abc" or "" give a single
    // part and are returned unchanged. The parts are not checked to be numbers.
    return if (p.size == 3) "${p[2]}/${p[1]}/${p[0]}" else iso
}
