/*
 * Picking screen: it lists the documents in the picking queue for the chosen view and terminal
 * filter, and opens one when its row is tapped or its code is read. The view chips and the
 * terminal toggle change vista and soloMio. Either change restarts the LaunchedEffect, which calls
 * carica to load the queue again and store either the new queue or the error. A read code goes
 * through trova, which ranks the matching documents with pesoNumero and passes the winner's id to
 * suApri. RigaDocumento draws each queue entry as a card.
 */
package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import it.pribetra.newpro.terminale.dati.Esito
import it.pribetra.newpro.terminale.dati.StatoApp
import it.pribetra.newpro.terminale.dati.chiamaApi
import it.pribetra.newpro.terminale.rete.CodaPrelievo
import it.pribetra.newpro.terminale.rete.DocumentoInCoda
import it.pribetra.newpro.terminale.ui.Avviso
import it.pribetra.newpro.terminale.ui.CampoLettura
import it.pribetra.newpro.terminale.ui.CardStato
import it.pribetra.newpro.terminale.ui.Caricamento
import it.pribetra.newpro.terminale.ui.Intestazione
import it.pribetra.newpro.terminale.ui.iconaFunzione
import it.pribetra.newpro.terminale.ui.statoDaAvanzamento
import it.pribetra.newpro.terminale.ui.verde
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Composable
fun SchermataPrelievo(suApri: (Int) -> Unit, suIndietro: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Null while nothing has loaded yet or after a failed load, and the list then shows no rows.
    var coda by remember { mutableStateOf<CodaPrelievo?>(null) }
    val statoVista = remember { mutableStateOf("aperti") }
    var vista by statoVista
    // The filter starts on only when a terminal id is set, and the chip for it is disabled
    // otherwise.
    val statoSoloMio = remember { mutableStateOf(StatoApp.terminaleId != null) }
    var soloMio by statoSoloMio
    var errore by remember { mutableStateOf<String?>(null) }
    var occupato by remember { mutableStateOf(false) }
    // Holds the running load so the next carica can cancel it.
    var caricamento by remember { mutableStateOf<Job?>(null) }

    fun carica() {
        // A load still running for the previous view or filter is cancelled, so its late answer
        // cannot overwrite this one's list or stop its spinner.
        caricamento?.cancel()
        caricamento = scope.launch {
            // A cancelled job never reaches the line that clears occupato, but the job that
            // replaced it sets the flag again and clears it when it ends.
            occupato = true
            errore = null
            // The state holders themselves are passed to the call, not their current values.
            when (val esito = chiamaApi { caricaCodaPrelievo(statoVista, statoSoloMio) }) {
                is Esito.Ok -> coda = esito.valore
                is Esito.Errore -> {
                    // On failure the old list is dropped, so rows from an earlier view are not
                    // left on screen under the error.
                    coda = null
                    errore = esito.messaggio
                }
            }
            occupato = false
        }
    }

    // il documento il cui numero compare nel codice letto, o che contiene le cifre del codice
    fun trova(codice: String) {
        // For example, a read code of "PR-1041" gives "1041", which matches documents whose number
        // holds those digits even if the code's prefix differs.
        val soloCifre = codice.filter { it.isDigit() }
        // With numbers inside one another (PR-104 and PR-1041) the closest one wins, see pesoNumero.
        val d = coda?.documenti?.filter { d ->
            codice.contains(d.numero) || (soloCifre.isNotEmpty() && d.numero.contains(soloCifre))
        }?.maxByOrNull { d -> pesoNumero(d.numero, codice, soloCifre) }
        // When the queue is not loaded or nothing matches, the error stays on screen until the
        // next load clears it.
        if (d != null) suApri(d.id) else errore = "Nessun documento in coda per «$codice»."
    }

    // Runs on first display and again each time the view or the terminal filter changes.
    LaunchedEffect(vista, soloMio) { carica() }

    Column(Modifier.fillMaxSize()) {
        Intestazione(
            "Prelievo", StatoApp.terminale?.let { "Terminale $it" } ?: "Terminale non scelto",
            iconaFunzione("prelievo")
        ) { IconButton(onClick = suIndietro) { Icon(Icons.Filled.ArrowBack, null) } }

        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            CampoLettura("Leggi il codice del documento", suCodice = { trova(it) })
            Row(
                Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                FilterChip(vista == "aperti", { vista = "aperti" }, { Text("Da iniziare") })
                FilterChip(vista == "preparati", { vista = "preparati" }, { Text("In lavoro") })
                FilterChip(vista == "tutti", { vista = "tutti" }, { Text("Storico") })
                FilterChip(
                    soloMio, { soloMio = !soloMio }, { Text("Solo il mio terminale") },
                    enabled = StatoApp.terminaleId != null
                )
            }
            Avviso(errore)
            coda?.avviso?.let { Avviso(it, MaterialTheme.colorScheme.tertiary) }
            Caricamento(occupato)
            // The !! is needed because coda is a delegated var and cannot be smart-cast. The
            // notice appears only when a load has finished with an empty list, not while loading
            // and not after an error.
            if (coda != null && coda!!.documenti.isEmpty() && !occupato) {
                Avviso("Niente da preparare.", MaterialTheme.colorScheme.secondary)
            }
        }

        // Falls back to no rows when coda is null.
        val docs = coda?.documenti ?: emptyList()
        LazyColumn(
            Modifier.fillMaxSize().padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            items(docs) { d ->
                RigaDocumento(d) { suApri(d.id) }
            }
        }
    }
}

/**
 * Quanto il numero di un documento che corrisponde al codice letto gli somiglia: un numero contenuto
 * nel codice vale la sua lunghezza, così "PR-1041" batte "PR-104"; poi viene quello con le stesse
 * cifre del codice, poi gli altri. A pari peso vince il primo in coda.
 */
internal fun pesoNumero(numero: String, codice: String, cifre: String): Int = when {
    codice.contains(numero) -> numero.length
    // For example, for a read code of "1041", "PR-1041" scores 0 while "PR-10415", which only
    // contains those digits, scores -1.
    numero.filter { it.isDigit() } == cifre -> 0
    else -> -1
}

@Composable
internal fun RigaDocumento(d: DocumentoInCoda, suClick: () -> Unit) {
    val stato = statoDaAvanzamento(d.righePrelevate, d.righe)
    CardStato(stato, suClick) {
    Row(
        Modifier.fillMaxWidth().padding(14.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f).padding(end = 10.dp)) {
            Text(d.numero, style = MaterialTheme.typography.titleLarge.copy(fontFamily = FontFamily.Monospace))
            Text(d.cliente, style = MaterialTheme.typography.bodyMedium)
            d.destinazione?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            }
            // The colli count appears only when it is positive, and the terminal only when one is
            // assigned. The parts are joined with " · ", and if both are missing this line is
            // empty.
            Text(
                listOfNotNull(
                    if (d.colli > 0) "${d.colli} colli" else null,
                    d.terminale?.let { "terminale $it" }
                ).joinToString(" · "),
                color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium
            )
        }
        Column(horizontalAlignment = Alignment.End) {
            Text(
                "${d.righePrelevate}/${d.righe}",
                color = if (d.righe > 0 && d.righePrelevate >= d.righe) verde
                        else MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.headlineMedium
            )
            Text(d.statoDescrizione, style = MaterialTheme.typography.bodyMedium)
        }
    }
    }
}
