/*
 * Shows the queue of material pick slips and a single slip, loading both from the server and
 * confirming what was actually picked. SchermataBuoni reloads the queue whenever the view or the
 * terminal filter changes, and passes the id of a tapped slip to suApri. SchermataBuono keeps one
 * open-row id and three text fields (quantity, location, lot) that are shared by every row.
 * RigaApertura fills them when a row opens, leggiBuono fills them from a scan, and ConfermaRiga
 * sends them and then reloads the slip through caricaBuono. confermaBuonoBlocco runs "pick all":
 * prelevaTutto confirms every unpicked row and closes the slip, then the slip is reloaded even if
 * a step failed.
 */
package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import it.pribetra.newpro.terminale.dati.Esito
import it.pribetra.newpro.terminale.dati.StatoApp
import it.pribetra.newpro.terminale.dati.chiamaApi
import it.pribetra.newpro.terminale.rete.BuonoInCoda
import it.pribetra.newpro.terminale.rete.ClientHttp
import it.pribetra.newpro.terminale.rete.CodaBuoni
import it.pribetra.newpro.terminale.rete.CodiceReq
import it.pribetra.newpro.terminale.rete.ConfermaRigaReq
import it.pribetra.newpro.terminale.rete.DettaglioBuono
import it.pribetra.newpro.terminale.rete.EsitoAvviso
import it.pribetra.newpro.terminale.rete.RigaBuono
import it.pribetra.newpro.terminale.ui.Avviso
import it.pribetra.newpro.terminale.ui.CampoLettura
import it.pribetra.newpro.terminale.ui.CardStato
import it.pribetra.newpro.terminale.ui.Caricamento
import it.pribetra.newpro.terminale.ui.Intestazione
import it.pribetra.newpro.terminale.ui.altezzaTocco
import it.pribetra.newpro.terminale.ui.ambra
import it.pribetra.newpro.terminale.ui.iconaFunzione
import it.pribetra.newpro.terminale.ui.statoDaAvanzamento
import it.pribetra.newpro.terminale.ui.verde

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import retrofit2.Response

/**
 * Buoni di prelievo materiali da portare ai reparti: conteggi per stato, vista e "solo il mio
 * terminale". Il tocco apre il buono.
 */
@Composable
fun SchermataBuoni(suApri: (Int) -> Unit, suIndietro: () -> Unit) {
    // Stays null until a load succeeds and goes back to null on any failed load, so the chip
    // counts and the list disappear together.
    val coda = remember { mutableStateOf<CodaBuoni?>(null) }
    // Holds one of the four strings the chips below assign, and is a key of the loading effect.
    val vista = remember { mutableStateOf("da-preparare") }
    // Come nel prelievo: il filtro sul terminale parte acceso solo se un terminale è scelto.
    val soloMio = remember { mutableStateOf(StatoApp.terminaleId != null) }
    // Message of the last failed queue load; cleared by the next successful one.
    val errore = remember { mutableStateOf<String?>(null) }
    // True while a queue request is running; it hides the empty-queue notice so that notice is not
    // shown mid-load.
    val occupato = remember { mutableStateOf(false) }

    // Ricarica alla prima apertura e a ogni cambio di vista o di filtro sul terminale.
    LaunchedEffect(vista.value, soloMio.value) {
        // Set before the call and reset after it, whichever way the call ends.
        occupato.value = true
        // On failure the old queue is dropped so slips of the previous view are not shown next to
        // the new error.
        when (val esito = chiamaApi { caricaCodaBuoni(vista, soloMio) }) {
            is Esito.Ok -> { coda.value = esito.valore; errore.value = null }
            is Esito.Errore -> { coda.value = null; errore.value = esito.messaggio }
        }
        occupato.value = false
    }

    // Read once per composition, so the chip counts, the notices and the list all use the same
    // snapshot of the queue.
    val c = coda.value
    Column(Modifier.fillMaxSize()) {
        Intestazione(
            "Prelievo materiali", StatoApp.terminale?.let { "Terminale $it" } ?: "Terminale non scelto",
            iconaFunzione("prelievo-materiali"),
        ) { IconButton(onClick = suIndietro) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Indietro") } }

        // Filters and notices sit in a fixed area above the list and do not scroll with it.
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(
                Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Ogni vista porta il suo conteggio, quando la coda è caricata.
                FilterChip(vista.value == "da-preparare", { vista.value = "da-preparare" }, { Text("Da preparare" + (c?.let { " (${it.daPreparare})" } ?: "")) })
                // Each chip only assigns its view; the effect above then reloads, because the view
                // is one of its keys.
                FilterChip(vista.value == "in-preparazione", { vista.value = "in-preparazione" }, { Text("In preparazione" + (c?.let { " (${it.inPreparazione})" } ?: "")) })
                FilterChip(vista.value == "preparati", { vista.value = "preparati" }, { Text("Preparati" + (c?.let { " (${it.preparati})" } ?: "")) })
                // "Tutti" shows the queue's totale count rather than a sum of the three counts
                // shown before it.
                FilterChip(vista.value == "tutti", { vista.value = "tutti" }, { Text("Tutti" + (c?.let { " (${it.totale})" } ?: "")) })
                // Disabled when no terminal is chosen; soloMio then keeps its initial value, which
                // is false in that case.
                FilterChip(
                    soloMio.value, { soloMio.value = !soloMio.value }, { Text("Solo il mio terminale") },
                    enabled = StatoApp.terminaleId != null
                )
            }
            // Avviso takes a nullable text, so the error area is passed through even when there is
            // no error.
            Avviso(errore.value)
            // The server's own notice, if any, is shown in the tertiary colour apart from errors.
            c?.avviso?.let { Avviso(it, MaterialTheme.colorScheme.tertiary) }
            // Loading indicator, driven by the same busy flag as the loading effect.
            Caricamento(occupato.value)
            // Needs a loaded queue, so "no slips" is not shown before the first load or after a
            // failed one, when coda is null.
            if (c != null && c.buoni.isEmpty() && !occupato.value) {
                Avviso("Nessun buono da preparare.", MaterialTheme.colorScheme.secondary)
            }
        }

        // An empty list before loading or after an error, so the LazyColumn below always has a
        // list to render.
        val buoni = c?.buoni ?: emptyList()
        LazyColumn(
            Modifier.fillMaxSize().padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Items are keyed by slip id, so rows keep their identity when a reload reorders the
            // queue.
            items(
                buoni.size,
                key = ItemsKeyLambda({ it.id }, buoni),
                contentType = ItemsContentTypeLambda(ItemsDefaultContentType, buoni),
            ) { indice -> BuoniCodaItem(indice, buoni, suApri) }
        }
    }
}

/** Riga della coda: numero, causale e magazzino, righe prelevate sul totale. */
@Composable
internal fun RigaBuonoCoda(b: BuonoInCoda, suClick: () -> Unit) {
    // The card's status is computed from picked rows against total rows.
    CardStato(statoDaAvanzamento(b.righePrelevate, b.righe), suClick) {
        Row(
            Modifier.fillMaxWidth().padding(14.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f).padding(end = 10.dp)) {
                Text(b.numero, style = MaterialTheme.typography.titleLarge.copy(fontFamily = FontFamily.Monospace))
                // Blank parts are dropped before joining: causale "" and magazzino "A" give "A"
                // with no separator left over.
                Text(listOf(b.causale, b.magazzino).filter { it.isNotBlank() }.joinToString(" · "), style = MaterialTheme.typography.bodyMedium)
                // Missing order, commessa or terminal are left out; if all three are null the line
                // is empty text.
                Text(
                    listOfNotNull(
                        b.ordine?.let { "ordine $it" },
                        b.commessa?.let { "commessa $it" },
                        b.terminale?.let { "terminale $it" }
                    ).joinToString(" · "),
                    color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(
                    "${b.righePrelevate}/${b.righe}",
                    color = if (b.righe > 0 && b.righePrelevate >= b.righe) verde
                            else MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.headlineMedium
                )
                // The server's status description is shown as received.
                Text(b.statoDescrizione, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}

/**
 * Un buono: si tocca una riga per correggere quantità, lotto e ubicazione e confermare quanto si
 * è preso davvero; il pulsante in fondo conferma il resto e chiude il buono.
 */
@Composable
fun SchermataBuono(buonoId: Int, suIndietro: () -> Unit) {
    // Tied to this composition, so requests launched from taps and scans are cancelled when the
    // screen leaves.
    val ambito = rememberCoroutineScope()
    val buono = remember { mutableStateOf<DettaglioBuono?>(null) }
    // Id of the single open row; null means no row shows its edit fields.
    val apertaId = remember { mutableStateOf<Int?>(null) }
    // One set of fields serves every row, so opening another row overwrites values typed into the
    // previous one.
    val quantita = remember { mutableStateOf("") }
    val lotto = remember { mutableStateOf("") }
    val ubicazione = remember { mutableStateOf("") }
    val errore = remember { mutableStateOf<String?>(null) }
    // Notice returned by the last confirmation, shown in amber; it stays separate from errori.
    val avviso = remember { mutableStateOf<String?>(null) }
    val occupato = remember { mutableStateOf(false) }

    // Keyed on buonoId; the load runs in ambito, so a later reload after a confirmation uses the
    // same path.
    LaunchedEffect(buonoId) { caricaBuono(ambito, buonoId, occupato, buono, errore) }

    val d = buono.value
    Column(modifier = Modifier.fillMaxSize()) {
        // Falls back to the function title until the slip is loaded.
        Intestazione(
            d?.numero?.let { "Buono $it" } ?: "Prelievo materiali",
            d?.let { listOfNotNull(it.causale, it.magazzinoDestinazione ?: it.magazzino).filter { s -> s.isNotBlank() }.joinToString(" · ") },
            iconaFunzione("prelievo-materiali"),
        ) { IconButton(onClick = suIndietro) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Indietro") } }

        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The scan field appears only after loading and only for a slip that can still be
            // edited.
            if (d != null && !d.soloConsultazione) {
                CampoLettura("Leggi articolo o scaffale") { codice -> leggiBuono(ambito, buonoId, occupato, errore, buono, apertaId, quantita, lotto, ubicazione, codice) }
            }
            Avviso(errore.value)
            Avviso(avviso.value, ambra)
            Caricamento(occupato.value)
            // A slip that is only for viewing gets a notice instead of the scan field.
            if (d != null && d.soloConsultazione) {
                Avviso("Buono già prelevato: sola consultazione.", MaterialTheme.colorScheme.secondary)
            }
        }

        if (d != null) {
            // Una riga è fatta quando il server ne ha registrato la quantità prelevata.
            val fatte = d.righe.count { it.quantitaPrelevata != null }
            // The list is built only once the slip is loaded; before that only the header area is
            // shown.
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                item {
                    Box(modifier = Modifier.fillMaxWidth().padding(top = 4.dp)) {
                        // Counts rows already recorded by the server, not rows edited on screen.
                        Text("Righe prelevate: $fatte di ${d.righe.size}", style = MaterialTheme.typography.titleSmall)
                    }
                }
                // Rows are addressed by index; the shared state is passed in so each row can open
                // and confirm itself.
                items(d.righe.size) { indice ->
                    ContenutoRigaBuono(d.righe, d, ambito, buonoId, apertaId, quantita, lotto, ubicazione, occupato, errore, avviso, buono, indice)
                }
                // The closing button gets the same done count as the header, taken from the same
                // snapshot.
                item { PulsanteConfermaRiga(d, ambito, buonoId, occupato, avviso, buono, errore, fatte) }
            }
        }
    }
}

/** Riga di materiale del buono; i campi di modifica compaiono solo nella riga aperta. */
@Composable
internal fun RigaMateriale(
    riga: RigaBuono,
    aperta: Boolean,
    soloLettura: Boolean,
    quantita: String,
    suQuantita: (String) -> Unit,
    lotto: String,
    suLotto: (String) -> Unit,
    ubicazione: String,
    suUbicazione: (String) -> Unit,
    onTocca: () -> Unit,
    onConferma: () -> Unit,
) {
    // A row counts as done as soon as the server reports a picked quantity, even if it differs
    // from the requested one.
    val fatta = riga.quantitaPrelevata != null
    // Tapping is turned off in read-only mode, so no row can be opened there.
    Card(
        modifier = Modifier.fillMaxWidth().clickable(enabled = !soloLettura) { onTocca() },
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = if (fatta) verde.copy(alpha = 0.1f) else MaterialTheme.colorScheme.surface),
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            Row(horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top, modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.weight(1f).padding(end = 10.dp)) {
                    // A row without an article code is labelled "riga libera"; a blank variant
                    // adds no separator.
                    Text("${riga.articoloCodice ?: "riga libera"}${riga.variante?.takeIf { it.isNotBlank() }?.let { " · $it" }.orEmpty()}", style = MaterialTheme.typography.titleMedium.copy(fontFamily = FontFamily.Monospace))
                    Text(riga.descrizione, style = MaterialTheme.typography.bodyMedium)
                    // Location, lot and picked quantity are each omitted when missing or blank;
                    // nothing at all prints no line.
                    val dove = listOfNotNull(
                        riga.ubicazione?.takeIf { it.isNotBlank() },
                        riga.lotto?.takeIf { it.isNotBlank() }?.let { "lotto $it" },
                        riga.quantitaPrelevata?.let { "prelevati ${numeroIt(it)}" },
                    ).joinToString(" · ")
                    if (dove.isNotBlank()) Text(dove, color = if (fatta) verde else MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                }
                // With no unit of measure the quantity is followed by a trailing space.
                Text("${numeroIt(riga.quantita)} ${riga.unitaMisura ?: ""}", color = if (fatta) verde else MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.headlineMedium)
            }
            // Edit fields appear only on the open row and never in read-only mode.
            if (aperta && !soloLettura) {
                Column(modifier = Modifier.fillMaxWidth().padding(top = 10.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The decimal keyboard may type a comma; ConfermaRiga turns it into a dot
                    // before parsing.
                    OutlinedTextField(value = quantita, onValueChange = suQuantita, label = { Text("Quantità") }, modifier = Modifier.fillMaxWidth().heightIn(min = altezzaTocco), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal), singleLine = true)
                    OutlinedTextField(value = ubicazione, onValueChange = suUbicazione, label = { Text("Ubicazione") }, modifier = Modifier.fillMaxWidth().heightIn(min = altezzaTocco), singleLine = true)
                    OutlinedTextField(value = lotto, onValueChange = suLotto, label = { Text("Lotto") }, modifier = Modifier.fillMaxWidth().heightIn(min = altezzaTocco), singleLine = true)
                    Button(onClick = onConferma, modifier = Modifier.fillMaxWidth().heightIn(min = altezzaTocco)) { Text("Conferma") }
                }
            }
        }
    }
}

// Gli stessi aggiornamenti dei campi della riga di prelievo.
internal typealias QuantitaCambiata = ModificaQuantita
internal typealias LottoCambiato = ModificaLotto
internal typealias UbicazioneCambiata = ModificaUbicazione

/**
 * Apre la riga del buono: i campi condivisi prendono quanto è già prelevato, altrimenti quanto chiede
 * il buono. Lotto e ubicazione mancanti diventano testo vuoto.
 */
internal class RigaApertura(
    private val riga: RigaBuono,
    private val apertaId: MutableState<Int?>,
    private val quantita: MutableState<String>,
    private val lotto: MutableState<String>,
    private val ubicazione: MutableState<String>,
) : () -> Unit {
    /**
     * Marks this row as open, which closes any other because only one id is stored.
     */
    override fun invoke() {
        apertaId.value = riga.id
        // A row already picked at 3 with 5 requested shows 3; an unpicked row shows 5.
        quantita.value = perCampo(riga.quantitaPrelevata ?: riga.quantita)
        lotto.value = riga.lotto ?: ""
        ubicazione.value = riga.ubicazione ?: ""
    }
}

/** Conferma la riga del buono con i valori dei campi, poi ricarica il buono. */
internal fun ConfermaRiga(
    riga: RigaBuono,
    ambito: CoroutineScope,
    buonoId: Int,
    occupato: MutableState<Boolean>,
    errore: MutableState<String?>,
    quantita: MutableState<String>,
    lotto: MutableState<String>,
    ubicazione: MutableState<String>,
    avviso: MutableState<String?>,
    apertaId: MutableState<Int?>,
    buono: MutableState<DettaglioBuono?>,
): () -> Unit = {
    ambito.launch {
        // A stale error is cleared so only the result of this confirmation is shown.
        occupato.value = true
        errore.value = null
        // Come nel prelievo: lotto e ubicazione vuoti vanno come null, e così una quantità illeggibile.
        val req = ConfermaRigaReq(
            rigaId = riga.id,
            quantita = quantita.value.replace(',', '.').toDoubleOrNull(),
            lotto = lotto.value.takeIf { it.isNotBlank() },
            ubicazione = ubicazione.value.takeIf { it.isNotBlank() },
        )
        // Sends the shared fields as they are at the moment of the tap.
        val esito = chiamaApi { confermaBuonoEsito(buonoId, req) }
        // Reset before the reload, which sets it again for its own request.
        occupato.value = false
        when (esito) {
            is Esito.Ok -> {
                // Replaced on every success, so a success with no notice clears the earlier
                // notice.
                avviso.value = esito.valore.avviso
                // The row is closed before the reload, so the fields do not reappear on the
                // refreshed list.
                apertaId.value = null
                // The server's saved values replace the local copy, which also updates the done
                // count.
                caricaBuono(ambito, buonoId, occupato, buono, errore)
            }
            is Esito.Errore -> errore.value = esito.messaggio
        }
    }
}

/**
 * "Preleva tutto": conferma le righe non ancora prelevate con quanto chiede il buono, chiude il
 * buono e lo ricarica. Si ferma al primo errore, ma ricarica comunque per mostrare le righe fatte.
 */
internal suspend fun confermaBuonoBlocco(
    occupato: MutableState<Boolean>,
    errore: MutableState<String?>,
    buonoId: Int,
    avviso: MutableState<String?>,
    caricaDopoScarico: suspend () -> Response<DettaglioBuono>,
    applica: (DettaglioBuono) -> Unit,
) {
    // Busy for the whole batch: confirmations, closing and reload.
    occupato.value = true
    errore.value = null
    // On success the closing notice is shown; on failure its message is kept for the steps below.
    when (val esito = prelevaTutto(buonoId)) {
        is Esito.Ok -> avviso.value = esito.valore.avviso
        is Esito.Errore -> errore.value = esito.messaggio
    }
    // Reloads even after a failure, so rows confirmed before the failure appear as done.
    when (val esito = chiamaApi { caricaDopoScarico() }) {
        is Esito.Ok -> applica(esito.valore)
        is Esito.Errore -> errore.value = errore.value ?: esito.messaggio
    }
    occupato.value = false
}

/**
 * Returns the first failure met, otherwise the result of closing the slip.
 */
private suspend fun prelevaTutto(buonoId: Int): Esito<EsitoAvviso> {
    // Works on a fresh copy from the server rather than the screen's copy, so rows confirmed in
    // the meantime are skipped.
    val d = when (val esito = chiamaApi { caricaBuonoEsito(buonoId) }) {
        is Esito.Ok -> esito.valore
        is Esito.Errore -> return esito
    }
    // The filter is evaluated once on that copy; rows are confirmed in list order.
    for (riga in d.righe.filter { it.quantitaPrelevata == null }) {
        // Each row is sent with the slip's own requested quantity, lot and location, not with the
        // shared edit fields.
        val esito = chiamaApi { confermaBuonoEsito(buonoId, ConfermaRigaReq(riga.id, riga.quantita, riga.lotto, riga.ubicazione)) }
        // Stops here: rows confirmed so far stay confirmed and the slip is not closed.
        if (esito is Esito.Errore) return esito
    }
    // Runs only after every unpicked row was confirmed without error.
    return chiamaApi { ClientHttp.api().chiudiBuono(buonoId) }
}

/**
 * On failure the previous slip is kept, so the last loaded data stays visible next to the error.
 */
private fun caricaBuono(
    ambito: CoroutineScope,
    buonoId: Int,
    occupato: MutableState<Boolean>,
    buono: MutableState<DettaglioBuono?>,
    errore: MutableState<String?>,
) = ambito.launch {
    // Also set when called right after a confirmation, covering the reload.
    occupato.value = true
    when (val esito = chiamaApi { caricaBuonoEsito(buonoId) }) {
        is Esito.Ok -> { buono.value = esito.valore; errore.value = null }
        is Esito.Errore -> errore.value = esito.messaggio
    }
    occupato.value = false
}

/**
 * Lettura sul buono: una riga trovata si apre con ubicazione, lotto e quantità letti; uno scaffale
 * va nell'ubicazione della riga aperta.
 */
private fun leggiBuono(
    ambito: CoroutineScope,
    buonoId: Int,
    occupato: MutableState<Boolean>,
    errore: MutableState<String?>,
    buono: MutableState<DettaglioBuono?>,
    apertaId: MutableState<Int?>,
    quantita: MutableState<String>,
    lotto: MutableState<String>,
    ubicazione: MutableState<String>,
    codice: String,
) = ambito.launch {
    // The previous error is cleared so a stale message does not sit next to the new scan result.
    occupato.value = true
    errore.value = null
    // The raw code is sent unchanged; the server decides whether it is a row or a shelf.
    val esito = chiamaApi { ClientHttp.api().leggiSulBuono(buonoId, CodiceReq(codice)) }
    // Reset before handling the result, which only updates local state and makes no further call.
    occupato.value = false
    when (esito) {
        is Esito.Errore -> errore.value = esito.messaggio
        is Esito.Ok -> {
            val lettura = esito.valore
            when {
                // A row hit is looked up in the locally loaded slip, not fetched again.
                lettura.rigaId != null -> {
                    val riga = buono.value?.righe?.firstOrNull { it.id == lettura.rigaId }
                    // An id missing from the local copy shows the server message, or a fixed text
                    // when there is none.
                    if (riga == null) errore.value = lettura.messaggio ?: "Riga non trovata." else {
                        // Opens the row with its defaults first, so scanned values only override
                        // them.
                        RigaApertura(riga, apertaId, quantita, lotto, ubicazione).invoke()
                        // Only non-blank scanned location and lot override; a null quantity leaves
                        // the default set by the opening.
                        lettura.ubicazione?.takeIf { it.isNotBlank() }?.let { ubicazione.value = it }
                        lettura.lotto?.takeIf { it.isNotBlank() }?.let { lotto.value = it }
                        lettura.quantita?.let { quantita.value = perCampo(it) }
                    }
                }
                // A shelf scan only fills the location of the open row; with no open row it falls
                // through to the error.
                !lettura.ubicazione.isNullOrBlank() && apertaId.value != null -> ubicazione.value = lettura.ubicazione
                else -> errore.value = lettura.messaggio ?: "Codice non riconosciuto su questo buono."
            }
        }
    }
}
