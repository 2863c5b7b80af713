/*
 * Implements the terminal's availability screen: one scanned or typed code is looked up first as
 * an article and, when nothing matches, as a shelf location. SchermataDisponibilita holds all
 * state (article result, shelf result, error, busy flag, chosen counter) and passes setter lambdas
 * down, so that shelf rows, candidate rows and counter taps can start new lookups and overwrite
 * that same state. Exactly one list is shown, chosen in order: a found shelf, then a found
 * article, then a candidate list. The other composables only render the data they are given, and
 * data() reformats ISO-like date strings for display.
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
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import it.pribetra.newpro.terminale.dati.Esito
import it.pribetra.newpro.terminale.dati.chiamaApi
import it.pribetra.newpro.terminale.rete.DisponibilitaTerminale
import it.pribetra.newpro.terminale.rete.DisponibilitaUbicazione
import it.pribetra.newpro.terminale.rete.PosizioneMerce
import it.pribetra.newpro.terminale.rete.RigaUbicazione
import it.pribetra.newpro.terminale.ui.Avviso
import it.pribetra.newpro.terminale.ui.CampoLettura
import it.pribetra.newpro.terminale.ui.Caricamento
import it.pribetra.newpro.terminale.ui.Intestazione
import it.pribetra.newpro.terminale.ui.ambra
import it.pribetra.newpro.terminale.ui.iconaFunzione
import it.pribetra.newpro.terminale.ui.verde

import java.util.Calendar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Funzione disponibilità del terminale: per un articolo o uno scaffale mostra giacenza,
 * arrivi, uscite, quantità disponibile, scorte, variante, lotto e data di rottura stock.
 */
@Composable
fun SchermataDisponibilita(suIndietro: () -> Unit) {
    // The scope is tied to this composition, so lookups still running when the screen leaves the
    // composition are cancelled with it.
    val ambito = rememberCoroutineScope()
    // The article result; the branches at the bottom read it together with scaffale to choose
    // which list to draw.
    var esito by remember { mutableStateOf<DisponibilitaTerminale?>(null) }
    var scaffale by remember { mutableStateOf<DisponibilitaUbicazione?>(null) }
    var errore by remember { mutableStateOf<String?>(null) }
    var occupato by remember { mutableStateOf(false) }
    // Contatore scelto dall'utente: null = nessun contatore, altrimenti id del contatore.
    var contatoreScelto by remember { mutableStateOf<Int?>(null) }
    // The current year is read once and remembered, so the same value is sent to both lookups and
    // shown in the header for as long as this screen stays composed.
    val esercizio = remember { Calendar.getInstance().get(Calendar.YEAR).toString() }

    // Shelf lookup. It clears esito so that no article card stays next to the shelf. A reply that
    // says not found is still stored in scaffale, but because the list branch needs trovato, only
    // its message appears as the error.
    fun cercaScaffale(codice: String) {
        ambito.launch {
            occupato = true
            errore = null
            esito = null
            when (val r = chiamaApi { ricercaScaffaleApi(codice, esercizio) }) {
                is Esito.Ok -> {
                    scaffale = r.valore
                    if (!r.valore.trovato) errore = r.valore.messaggio
                }
                is Esito.Errore -> {
                    scaffale = null
                    errore = r.messaggio
                }
            }
            occupato = false
        }
    }

    // Article lookup, optionally restricted to one counter. A fresh scan from the field passes no
    // counter, so any earlier counter choice is reset. esito is not cleared here, so the previous
    // card stays visible until the reply arrives.
    fun cerca(codice: String, contatore: Int? = null) {
        ambito.launch {
            occupato = true
            errore = null
            // Stored before the request so the chosen counter is marked as soon as it is tapped,
            // not only after the reply.
            contatoreScelto = contatore
            // risultatoRicerca runs on the IO dispatcher. The state assignments after withContext
            // happen back in the composition's scope.
            when (val r = withContext(Dispatchers.IO) { risultatoRicerca(codice, esercizio, contatore) }) {
                is Esito.Ok -> {
                    // A reply counts as usable when it either found the article or offered
                    // candidates. For example, a description search that matches several articles
                    // returns trovato false with a non-empty candidati and is shown as a list.
                    if (r.valore.trovato || r.valore.candidati.isNotEmpty()) {
                        esito = r.valore
                        scaffale = null
                    } else {
                        // Codice non trovato: potrebbe essere una ubicazione,
                        // si prova la ricerca scaffale.
                        occupato = false
                        cercaScaffale(codice)
                        return@launch
                    }
                }
                is Esito.Errore -> {
                    esito = null
                    errore = r.messaggio
                }
            }
            occupato = false
        }
    }

    Column(Modifier.fillMaxSize()) {
        Intestazione("Disponibilità", "Esercizio $esercizio", iconaFunzione("disponibilita")) {
            IconButton(onClick = suIndietro) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Indietro") }
        }

        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Each read or typed value starts a full lookup with no counter.
            CampoLettura("Leggi articolo o scaffale, o scrivi la descrizione") { cerca(it) }
            Avviso(errore)
            Caricamento(occupato)
            val risultato = esito
            // An article reply that was not found can still carry a message, for example alongside
            // candidates; it is shown in the tertiary colour rather than as an error.
            if (risultato != null && !risultato.trovato) {
                risultato.messaggio?.let { Avviso(it, MaterialTheme.colorScheme.tertiary) }
            }
            // Riepilogo dello scaffale letto, quando la ricerca era una ubicazione.
            scaffale?.takeIf { it.trovato }?.let {
                Text(
                    "Scaffale ${it.cercato} — ${it.articoli} articoli, " +
                        "${numero(it.quantitaTotale)} in tutto",
                    style = MaterialTheme.typography.titleMedium,
                )
                it.messaggio?.let { m -> Avviso(m, ambra) }
            }
        }

        val ubic = scaffale
        val risultato = esito
        // The three branches exclude each other. A found shelf takes precedence over any article
        // result, and the candidate list is used only when the article itself was not found.
        if (ubic != null && ubic.trovato) {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Each shelf row receives the screen's setters rather than the state itself, so a
                // tap on the row can replace esito, scaffale, the error and the busy flag of this
                // screen.
                items(ubic.righe) { riga -> RigaScaffale(riga, ambito, { occupato = it }, { errore = it }, { contatoreScelto = it }, esercizio, { esito = it }, { scaffale = it }) }
                item {
                    Text(
                        "Tocca un articolo per la disponibilità completa dello scaffale.",
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        } else if (risultato != null && risultato.trovato) {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                item { SchedaArticolo(risultato) }

                // Contatori: toccandone uno si ricalcola la disponibilità su quel contatore.
                item {
                    // A tap reruns the lookup for the same article code with the chosen counter
                    // id, or with null to go back to the overall figures.
                    Saldi(risultato, contatoreScelto) { ricerca -> cerca(risultato.codice, ricerca) }
                }

                item { NoteArticolo(risultato) }

                // Each position is shown in the article's unit of measure, since the position rows
                // are given no unit of their own.
                items(risultato.posizioni) { RigaPosizione(it, risultato.unitaMisura) }

                item {
                    Text(
                        "Restituito dal gestionale: giacenza, impegnato, ordinato, scorte, " +
                            "disponibilità calcolata e rottura stock (FX_GR_ACQUISISCI_DISPONIBILITA).",
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        } else if (risultato != null && risultato.candidati.isNotEmpty()) {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Candidates are emitted by index. The function returned by ItemsContent, built
                // with the same state setters, is invoked with this item scope and the index.
                items(risultato.candidati.size) { i ->
                    ItemsContent(risultato.candidati, ambito, { occupato = it }, { errore = it }, { contatoreScelto = it }, esercizio, { esito = it }, { scaffale = it })(this, i)
                }
            }
        }
    }
}

@Composable
private fun SchedaArticolo(d: DisponibilitaTerminale) {
    // The card shows the article code (plus the variant, when present), its descriptions, the
    // scanned lot, the three stock figures and, large, the available quantity.
    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)) {
        Column(Modifier.padding(14.dp)) {
            Text(
                d.codice + (d.variante?.let { " · $it" } ?: ""),
                style = MaterialTheme.typography.titleLarge.copy(fontFamily = FontFamily.Monospace),
            )
            Text(d.descrizione, style = MaterialTheme.typography.bodyMedium)
            // A blank variant description is skipped so that no empty line is drawn.
            d.descrizioneVariante?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            }
            d.lottoLetto?.let { Text("Lotto letto: $it", style = MaterialTheme.typography.bodyMedium) }

            Row(Modifier.fillMaxWidth().padding(top = 12.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Valore("Giacenza", d.giacenza, d.unitaMisura)
                Valore("In arrivo", d.inArrivo, d.unitaMisura)
                Valore("In uscita", d.inUscita, d.unitaMisura)
            }
            // Disponibilità: il numero grande.
            Row(
                Modifier.fillMaxWidth().padding(top = 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Bottom,
            ) {
                Column {
                    Text("Disponibile", style = MaterialTheme.typography.bodyMedium)
                    Text(
                        "${numero(d.disponibile)} ${d.unitaMisura}",
                        style = MaterialTheme.typography.displaySmall,
                        color = if (d.sottoScorta) MaterialTheme.colorScheme.error else verde,
                    )
                }
                Column(horizontalAlignment = Alignment.End) {
                    // A minimum stock of zero or less is treated as absent and hides the line.
                    if (d.scortaMinima > 0) {
                        Text(
                            "scorta ${numero(d.scortaMinima)}",
                            color = if (d.sottoScorta) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                    // The expected stock-out date arrives as a string and is rewritten by data().
                    d.rotturaPrevista?.let {
                        Text("finisce il ${data(it)}", style = MaterialTheme.typography.bodyMedium, color = ambra)
                    }
                }
            }
        }
    }
}

/**
 * Saldi per contatore. Toccando un contatore lo si sceglie, o lo si deseleziona se era
 * già scelto, e si ricalcola la disponibilità su quella misura.
 */
@Composable
private fun Saldi(d: DisponibilitaTerminale, scelto: Int?, suScelta: (Int?) -> Unit) {
    // Niente contatori: niente sezione.
    if (d.contatori.isEmpty()) return
    // Every counter is a tappable row followed by a divider. selezionato compares the chosen id
    // with the row id, so at most one row shows the marker.
    Column {
        Text("Contatori", style = MaterialTheme.typography.titleMedium)
        d.contatori.forEach { c ->
            val selezionato = scelto == c.id
            Row(
                Modifier
                    .fillMaxWidth()
                    .clickable { suScelta(if (selezionato) null else c.id) }
                    .padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // La descrizione prende il resto, al massimo su due righe; il valore resta affiancato.
                Row(Modifier.weight(1f).padding(end = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                    if (selezionato) Text("● ", color = MaterialTheme.colorScheme.primary)
                    Text(
                        c.descrizione + (if (c.statistico) " (statistico)" else ""),
                        style = MaterialTheme.typography.bodyLarge,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                    )
                }
                Text(
                    numero(c.quantita),
                    style = MaterialTheme.typography.titleMedium,
                    // La quantità resta su una sola riga.
                    maxLines = 1,
                    color = when {
                        // The statistical check comes first, so a statistical counter with a
                        // negative quantity stays muted instead of red.
                        c.statistico -> MaterialTheme.colorScheme.onSurfaceVariant
                        c.quantita < 0 -> MaterialTheme.colorScheme.error
                        else -> MaterialTheme.colorScheme.onSurface
                    },
                )
            }
            HorizontalDivider()
        }
    }
}

@Composable
private fun RigaPosizione(p: PosizioneMerce, um: String) {
    // One stock position: location, warehouse, optional lot with expiry, optional variant, and the
    // signed quantity.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        Row(Modifier.fillMaxWidth().padding(14.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // A blank location is shown as "senza scaffale" so that the card never opens with
                // an empty title.
                Text(
                    p.ubicazione.ifBlank { "senza scaffale" },
                    style = MaterialTheme.typography.titleMedium.copy(fontFamily = FontFamily.Monospace),
                )
                Text(p.magazzino, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                // The lot line appears only for a non-blank lot, and the expiry is appended only
                // when scadenzaLotto is not null.
                if (p.lotto.isNotBlank()) {
                    Text("lotto ${p.lotto}" + (p.scadenzaLotto?.let { " · scade ${data(it)}" } ?: ""), style = MaterialTheme.typography.bodyMedium)
                }
                if (p.variante.isNotBlank()) {
                    Text("variante ${p.variante}", style = MaterialTheme.typography.bodyMedium)
                }
            }
            Text(
                "${numero(p.quantita)} $um",
                style = MaterialTheme.typography.headlineMedium,
                color = if (p.quantita < 0) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
            )
        }
    }
}

/** Come il gestionale ha riconosciuto il codice letto, poi l'intestazione delle posizioni. */
@Composable
private fun NoteArticolo(d: DisponibilitaTerminale) {
    Column {
        // comeTrovato is lowercased so that it reads as part of the sentence.
        if (d.comeTrovato.isNotBlank()) {
            Text("Codice riconosciuto come ${d.comeTrovato.lowercase()}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        }
        // The "Posizioni" heading is drawn here only when there are positions, because the
        // position rows follow as separate list items.
        if (d.posizioni.isNotEmpty()) Text("Posizioni", style = MaterialTheme.typography.titleMedium)
    }
}

/** Un articolo dello scaffale letto; toccandolo se ne apre la disponibilità completa. */
@Composable
private fun RigaScaffale(
    r: RigaUbicazione,
    ambito: CoroutineScope,
    occupato: (Boolean) -> Unit,
    errore: (String?) -> Unit,
    contatoreScelto: (Int?) -> Unit,
    esercizio: String,
    esito: (DisponibilitaTerminale?) -> Unit,
    scaffale: (DisponibilitaUbicazione?) -> Unit,
) {
    // A tap passes this row's article code, together with every setter and the year, to
    // sceltaArticolo.
    Card(
        modifier = Modifier.fillMaxWidth().clickable {
            sceltaArticolo(r.codice, ambito, occupato, errore, contatoreScelto, esercizio, esito, scaffale)
        },
        shape = RoundedCornerShape(10.dp),
    ) {
        Row(Modifier.fillMaxWidth().padding(14.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(
                    r.codice + (r.variante.takeIf { it.isNotBlank() }?.let { " · $it" } ?: ""),
                    style = MaterialTheme.typography.titleMedium.copy(fontFamily = FontFamily.Monospace),
                )
                Text(r.descrizione, style = MaterialTheme.typography.bodyMedium)
                // The secondary line joins only the parts that are present. For example, warehouse
                // M1 and lot L7 with no expiry give "M1 · lotto L7", and a blank warehouse leaves
                // only the lot text.
                Text(
                    listOfNotNull(
                        r.magazzino.takeIf { it.isNotBlank() },
                        r.lotto.takeIf { it.isNotBlank() }?.let { "lotto $it" + (r.scadenzaLotto?.let { s -> " · scade ${data(s)}" } ?: "") },
                    ).joinToString(" · "),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            Text("${numero(r.quantita)} ${r.unitaMisura}", style = MaterialTheme.typography.titleLarge)
        }
    }
}

/**
 * A small label-over-value column used for the three stock figures in the article card.
 */
@Composable
private fun Valore(etichetta: String, valore: Double, um: String) {
    Column {
        Text(etichetta, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        Text("${numero(valore)} $um", style = MaterialTheme.typography.titleMedium)
    }
}

/**
 * Only the first ten characters are split on "-". For example, a value shaped yyyy-mm-ddThh:mm
 * becomes dd/mm/yyyy. Any input that does not split into exactly three parts is returned
 * unchanged.
 */
private fun data(iso: String): String {
    val p = iso.take(10).split("-")
    return if (p.size == 3) "${p[2]}/${p[1]}/${p[0]}" else iso
}
