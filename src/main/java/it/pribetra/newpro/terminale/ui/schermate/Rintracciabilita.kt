/*
 * Shows the traceability screen. A scanned or typed code goes to the server through cerca, and the
 * result is kept in Compose state and drawn as a summary card, a list of the article's lots, and
 * either the lot's movements or its connected label tree. Apart from the view chips, which set
 * vista, only cerca writes the screen's state; the lot cards call cerca again with the last code
 * plus a chosen lot. appiattisci turns the tree into indented rows that RigaCatena draws, and
 * dataIt rewrites ISO date strings as day/month/year.
 */
package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import it.pribetra.newpro.terminale.dati.chiamaApi
import it.pribetra.newpro.terminale.rete.ClientHttp
import it.pribetra.newpro.terminale.rete.MovimentoLotto
import it.pribetra.newpro.terminale.rete.NodoCatena
import it.pribetra.newpro.terminale.rete.SchedaRintracciabilita
import it.pribetra.newpro.terminale.ui.Avviso
import it.pribetra.newpro.terminale.ui.Caricamento
import it.pribetra.newpro.terminale.ui.CampoLettura
import it.pribetra.newpro.terminale.ui.Intestazione
import it.pribetra.newpro.terminale.ui.ambra
import it.pribetra.newpro.terminale.ui.verde
import it.pribetra.newpro.terminale.ui.iconaFunzione
import kotlinx.coroutines.launch

// "Storia di una merce": leggi l'etichetta del prodotto o scrivi il
// lotto e il terminale mostra tutta la storia — movimenti di entrata e
// uscita e, a cascata, le etichette materne e figlie.
@Composable
fun SchermataRintracciabilita(suIndietro: () -> Unit) {
    // The scope is tied to the composition, so a search started from a click is cancelled when the
    // screen leaves.
    val ambito = rememberCoroutineScope()
    // Stays null until the first successful call. It is kept even when the server answers that
    // nothing was found, and is cleared only on an error.
    var scheda by remember { mutableStateOf<SchedaRintracciabilita?>(null) }
    // Remembered so that a tap on a lot card can repeat the search with the same code and only add
    // the lot.
    var ultimoCodice by remember { mutableStateOf("") }
    // "movimenti" = la storia in dettaglio; "catena" = le etichette
    // materne e figlie.
    var vista by remember { mutableStateOf("movimenti") }
    var errore by remember { mutableStateOf<String?>(null) }
    var avviso by remember { mutableStateOf<String?>(null) }
    // True from the start of a call to its end, whatever the outcome; it only drives the loading
    // indicator.
    var occupato by remember { mutableStateOf(false) }

    // Each call launches its own coroutine and does not cancel earlier ones, so whichever call
    // finishes last decides what is shown. lotto stays null for a plain scan or typed entry.
    fun cerca(codice: String, lotto: String? = null) {
        ambito.launch {
            // The old error and notice are cleared before the request, so a new search never shows
            // messages from the previous one.
            occupato = true; errore = null; avviso = null
            ultimoCodice = codice
            // chiamaApi folds the request into an Esito: Ok with a result that may still say
            // nothing was found, or Errore with a message.
            when (val esito = chiamaApi { ClientHttp.api().rintracciabilita(codice = codice, lotto = lotto) }) {
                is Esito.Ok -> {
                    scheda = esito.valore
                    // A not-found answer keeps the result in state and shows the server's message
                    // as an amber notice, not as an error.
                    if (!esito.valore.trovato) avviso = esito.valore.messaggio
                }
                is Esito.Errore -> { scheda = null; errore = esito.messaggio }
            }
            occupato = false
        }
    }

    Column(Modifier.fillMaxSize()) {
        // Copied into a local value because a delegated state property cannot be smart-cast; every
        // null and trovato check below works on this copy.
        val s = scheda
        // The subtitle shows article code and lot only for a found result; both null and not-found
        // fall back to the reading prompt.
        Intestazione(
            "Rintracciabilità",
            when {
                s == null -> "Leggi l'etichetta o scrivi il lotto"
                s.trovato -> "${s.articoloCodice} · lotto ${s.lotto}"
                else -> "Leggi l'etichetta o scrivi il lotto"
            },
            iconaFunzione("rintracciabilita"),
        ) {
            IconButton(suIndietro) { Icon(Icons.Default.ArrowBack, null) }
        }

        Column(
            Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // A finished read starts a new search with no lot filter.
            CampoLettura("Codice della merce o numero di lotto") { cerca(it) }
            Avviso(errore)
            Avviso(avviso, ambra)
            Caricamento(occupato)
        }

        // The summary card and the view chips appear only for a found result.
        if (s != null && s.trovato) {
            Column(Modifier.padding(horizontal = 16.dp)) {
                Card(Modifier.fillMaxWidth(), RoundedCornerShape(12.dp)) {
                    Column(Modifier.padding(14.dp)) {
                        Text(s.articoloDescrizione,
                            style = MaterialTheme.typography.titleMedium)
                        // Only a positive balance is green; zero or a negative balance uses the
                        // muted colour.
                        val colorato = if (s.saldo > 0) verde
                            else MaterialTheme.colorScheme.onSurfaceVariant
                        Text(
                            "Entrate ${numero(s.entrate)} · Uscite ${numero(s.uscite)} · " +
                                "Restano ${numero(s.saldo)} ${s.unitaMisura.orEmpty()}",
                            style = MaterialTheme.typography.bodyLarge, color = colorato)
                        // The expiry line is drawn only when the server sends a date.
                        s.scadenzaLotto?.let {
                            Text("Scade il ${dataIt(it)}",
                                style = MaterialTheme.typography.bodyLarge, color = ambra)
                        }
                    }
                }
                Row(Modifier.padding(top = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top) {
                    FilterChip(
                        selected = vista == "movimenti",
                        onClick = { vista = "movimenti" },
                        label = { Text("Movimenti (${s.movimenti.size})") },
                    )
                    FilterChip(
                        selected = vista == "catena",
                        onClick = { vista = "catena" },
                        label = { Text("Etichette connesse") },
                    )
                }
            }
        }

        // Gives an empty list before any search. Otherwise the article's lots are listed even for
        // a not-found result, and tapping one reruns cerca with ultimoCodice and that lot.
        val contenuto = s?.lottiArticolo.orEmpty()
        LazyColumn(
            Modifier.fillMaxSize().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Prima i lotti dello stesso articolo, toccabili per aprirne la storia.
            items(contenuto) { lotto ->
                Card(Modifier.fillMaxWidth().clickable { cerca(ultimoCodice, lotto.lotto) }) {
                    Text("Lotto ${lotto.lotto}", Modifier.padding(12.dp))
                }
            }
            // The two view branches exclude each other, so after the lot cards the list adds
            // either the movements or the label tree, never both.
            if (s != null && s.trovato && vista == "movimenti") {
                items(s.movimenti) { MovimentoItem(it) }
            }
            if (s != null && s.trovato && vista == "catena") {
                // Prima le etichette materne, poi le figlie.
                item {
                    Text("Etichetta di partenza (materna):",
                        style = MaterialTheme.typography.titleSmall)
                }
                // An empty list makes appiattisci add no rows, so this placeholder is the only
                // line under the heading.
                if (s.risalita.isEmpty()) {
                    item { Text("Etichetta d'origine, non deriva da altre",
                        style = MaterialTheme.typography.bodyLarge) }
                }
                items(appiattisci(s.risalita)) { (livello, nodo) ->
                    RigaCatena(livello, nodo)
                }
                item {
                    Text("Trasformazioni successive (figlie):",
                        style = MaterialTheme.typography.titleSmall)
                }
                if (s.discesa.isEmpty()) {
                    item { Text("Non è stata trasformata in altre etichette",
                        style = MaterialTheme.typography.bodyLarge) }
                }
                items(appiattisci(s.discesa)) { (livello, nodo) ->
                    RigaCatena(livello, nodo)
                }
            }
        }
    }
}

// Un movimento del lotto: data, causale e documento, controparte e
// ubicazione se ci sono; la quantità col segno, verde in entrata.
@Composable
private fun MovimentoItem(m: MovimentoLotto) {
    Card(Modifier.fillMaxWidth(), RoundedCornerShape(10.dp)) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.Top) {
            // Weight 1 lets the text take the remaining width and keeps the quantity at the right
            // edge.
            Column(Modifier.weight(1f)) {
                Text("${dataIt(m.data)} · ${m.causale}", style = MaterialTheme.typography.bodyLarge)
                // Missing and blank parts are dropped before joining, so no stray separators
                // appear; if none remain, the second line is skipped.
                val sotto = listOfNotNull(m.documento, m.controparte, m.ubicazione)
                    .filter { it.isNotBlank() }.joinToString(" · ")
                if (sotto.isNotBlank()) {
                    Text(sotto, style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
            // Only positive quantities get an added plus sign and the green colour; zero and
            // negative ones get no added sign and are amber.
            Text((if (m.quantita > 0) "+" else "") + numero(m.quantita),
                style = MaterialTheme.typography.titleMedium
                    .copy(fontFamily = FontFamily.Monospace),
                color = if (m.quantita > 0) verde else ambra)
        }
    }
}

/**
 * Draws one row of the label tree, indented 14 dp per level, so a node at level 2 starts 28 dp in.
 * The card is tinted green for tipo "fornitore", amber for "cliente", and plain surface otherwise,
 * and its second line lists lot, reference document and a non-zero quantity.
 */
@Composable
private fun RigaCatena(livello: Int, n: NodoCatena) {
    Card(
        Modifier.fillMaxWidth().padding(start = (livello * 14).dp),
        RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(
            containerColor = when (n.tipo) {
                "fornitore" -> verde.copy(alpha = .1f)
                "cliente" -> ambra.copy(alpha = .12f)
                else -> MaterialTheme.colorScheme.surface
            }),
    ) {
        Column(Modifier.padding(12.dp)) {
            Text(n.etichetta, style = MaterialTheme.typography.bodyLarge)
            val sotto = listOfNotNull(
                n.lotto?.let { "lotto $it" },
                n.documentoRif,
                n.quantita.takeIf { it != 0.0 }?.let { numero(it) },
            ).joinToString(" · ")
            if (sotto.isNotBlank()) {
                Text(sotto,
                    style = MaterialTheme.typography.bodyMedium
                        .copy(fontFamily = FontFamily.Monospace),
                    color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}

// Appiattisce l'albero della catena in righe con il livello di rientro.
private fun appiattisci(nodi: List<NodoCatena>, livello: Int = 0):
        List<Pair<Int, NodoCatena>> = nodi.flatMap {
    // Depth-first: each node comes right before its whole subtree, one level deeper. A root with
    // children A and B, where A has child C, gives (0,root), (1,A), (2,C), (1,B).
    listOf(livello to it) + appiattisci(it.figli, livello + 1)
}

// 2026-07-15 diventa 15/07/2026.
private fun dataIt(iso: String): String {
    // take(10) keeps only the date part of a longer timestamp; any string that does not split into
    // three parts is returned unchanged.
    val p = iso.take(10).split("-")
    return if (p.size == 3) "${p[2]}/${p[1]}/${p[0]}" else iso
}
