/*
 * Drives the detail screen for one picking document: it loads the document, lets the operator scan
 * codes, pick the active collo, open a line, edit quantity, location and lot, and confirm lines or
 * close the whole document. The composable keeps all screen state in remembered MutableState
 * holders and passes them to the top-level functions, which launch coroutines on the screen's
 * scope and write their results back into those holders. After every change on the server (line
 * confirmed, new collo, document closed), carica runs again so the list and the collo chips
 * reflect the server. A line confirmation that fails for network reasons is queued in CodaOffline
 * instead of being reloaded.
 */
package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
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
import androidx.compose.material3.OutlinedButton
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

import it.pribetra.newpro.terminale.dati.CodaOffline
import it.pribetra.newpro.terminale.dati.Esito
import it.pribetra.newpro.terminale.dati.chiamaApi
import it.pribetra.newpro.terminale.rete.ClientHttp
import it.pribetra.newpro.terminale.rete.ConfermaRigaPrelievoReq
import it.pribetra.newpro.terminale.rete.DettaglioPrelievo
import it.pribetra.newpro.terminale.rete.LetturaPrelievo
import it.pribetra.newpro.terminale.rete.RigaPrelievo
import it.pribetra.newpro.terminale.ui.Avviso
import it.pribetra.newpro.terminale.ui.CampoLettura
import it.pribetra.newpro.terminale.ui.Caricamento
import it.pribetra.newpro.terminale.ui.Intestazione
import it.pribetra.newpro.terminale.ui.altezzaTocco
import it.pribetra.newpro.terminale.ui.ambra
import it.pribetra.newpro.terminale.ui.iconaFunzione
import it.pribetra.newpro.terminale.ui.verde

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * The screen owns every piece of state; quantita, lotto and ubicazione are a single set of edit
 * fields shared by whichever line apertaId marks as open, so only one line can be edited at a
 * time.
 */
@Composable
fun SchermataPrelievoDettaglio(documentoId: Int, suIndietro: () -> Unit) {
    val ambito = rememberCoroutineScope()
    // Stays null until the first successful load, and the header, scan field, chips and list all
    // check it before showing document data.
    val doc = remember { mutableStateOf<DettaglioPrelievo?>(null) }
    // Id of the collo that confirmed lines are sent to; carica and leggi both change it, and it
    // may stay null when the document has no non-storico collo.
    val colloAttivo = remember { mutableStateOf<Int?>(null) }
    val apertaId = remember { mutableStateOf<Int?>(null) }
    val quantita = remember { mutableStateOf("") }
    val lotto = remember { mutableStateOf("") }
    val ubicazione = remember { mutableStateOf("") }
    val errore = remember { mutableStateOf<String?>(null) }
    val avviso = remember { mutableStateOf<String?>(null) }
    // Raised and lowered by each network action; it shows the loading indicator and disables the
    // close button.
    val occupato = remember { mutableStateOf(false) }

    // Keyed on documentoId, so the load runs again only when a different document is shown.
    LaunchedEffect(documentoId) { carica(ambito, documentoId, occupato, doc, errore, colloAttivo) }

    val d = doc.value
    Column(modifier = Modifier.fillMaxSize()) {
        // While the document is unknown the title falls back to "Prelievo" with no subtitle; once
        // loaded, cliente and destinazione are joined and any null among them is left out.
        Intestazione(
            d?.numero?.let { "Doc. $it" } ?: "Prelievo",
            d?.let { listOfNotNull(it.cliente, it.destinazione).joinToString(" · ") },
            iconaFunzione("prelievo"),
        ) { IconButton(onClick = suIndietro) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Indietro") } }

        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The scan field and the collo bar are hidden both before loading and for documents in
            // read-only mode.
            if (d != null && !d.soloConsultazione) {
                CampoLettura("Leggi collo, articolo o scaffale") { codice -> leggi(ambito, documentoId, occupato, errore, doc, colloAttivo, apertaId, quantita, lotto, ubicazione, avviso, codice) }
            }
            if (d != null && !d.soloConsultazione) {
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Only colli not flagged storico get a chip, and tapping a chip just changes
                    // colloAttivo locally without calling the server.
                    d.colli.filter { !it.storico }.forEach { c ->
                        FilterChip(
                            selected = colloAttivo.value == c.id,
                            onClick = { colloAttivo.value = c.id },
                            label = { Text("Collo ${c.numero} (${c.righe})") },
                        )
                    }
                    // The two buttons differ only in the pallet flag passed to the server.
                    OutlinedButton(onClick = { nuovoCollo(ambito, documentoId, occupato, doc, colloAttivo, avviso, pallet = false, errore) }) { Text("Nuovo collo") }
                    OutlinedButton(onClick = { nuovoCollo(ambito, documentoId, occupato, doc, colloAttivo, avviso, pallet = true, errore) }) { Text("Nuovo pallet") }
                }
            }
            // Errors and warnings are kept in separate holders, so a warning from one action can
            // stay on screen next to an error from a later one.
            Avviso(errore.value)
            Avviso(avviso.value, ambra)
            Caricamento(occupato.value)
            if (d != null && d.soloConsultazione) {
                Avviso("Documento già preparato: sola consultazione.", MaterialTheme.colorScheme.secondary)
            }
        }

        if (d != null) {
            // A line counts as prepared once it has a colloId, so with 10 lines of which 3 sit in
            // a collo the header reads "Righe preparate: 3 di 10".
            val fatte = d.righe.count { it.colloId != null }
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                item { intestazioneRighe(fatte, d) }
                items(d.righe) { riga ->
                    RigaDaPrelevare(
                        riga = riga,
                        aperta = apertaId.value == riga.id,
                        soloLettura = d.soloConsultazione,
                        quantita = quantita.value,
                        suQuantita = { quantita.value = it },
                        lotto = lotto.value,
                        suLotto = { lotto.value = it },
                        ubicazione = ubicazione.value,
                        suUbicazione = { ubicazione.value = it },
                        suApri = { apri(apertaId, quantita, lotto, ubicazione, riga) },
                        suConferma = { conferma(ambito, documentoId, occupato, colloAttivo, doc, errore, avviso, apertaId, quantita, lotto, ubicazione, riga) },
                    )
                }
                // The close panel is the last item of the lazy list, so it only shows up after
                // scrolling past all lines.
                item { pannelloFinale(d, ambito, documentoId, occupato, doc, errore, colloAttivo, avviso) }
            }
        }
    }
}

@Composable
private fun intestazioneRighe(fatte: Int, d: DettaglioPrelievo) {
    androidx.compose.foundation.layout.Box(modifier = Modifier.fillMaxWidth().padding(top = 4.dp)) {
        Text("Righe preparate: $fatte di ${d.righe.size}", style = MaterialTheme.typography.titleSmall)
    }
}

/**
 * Stateless row: every value and every change comes through the parameters, and the caller decides
 * which line is open.
 */
@Composable
internal fun RigaDaPrelevare(
    riga: RigaPrelievo,
    aperta: Boolean,
    soloLettura: Boolean,
    quantita: String,
    suQuantita: (String) -> Unit,
    lotto: String,
    suLotto: (String) -> Unit,
    ubicazione: String,
    suUbicazione: (String) -> Unit,
    suApri: () -> Unit,
    suConferma: () -> Unit,
) {
    // The same colloId test used for the counter turns the card green and colours the location and
    // quantity text.
    val fatta = riga.colloId != null
    // Tapping the card calls suApri, which reloads the edit fields from this line and discards any
    // unsaved edits.
    Card(
        modifier = Modifier.fillMaxWidth().clickable(enabled = !soloLettura) { suApri() },
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = if (fatta) verde.copy(alpha = 0.1f) else MaterialTheme.colorScheme.surface),
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            Row(horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top, modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.weight(1f).padding(end = 10.dp)) {
                    // Shows "riga libera" when there is no article code and appends the variant
                    // only when it is not blank.
                    Text("${riga.articoloCodice ?: "riga libera"}${riga.variante?.takeIf { it.isNotBlank() }?.let { " · $it" }.orEmpty()}", style = MaterialTheme.typography.titleMedium.copy(fontFamily = FontFamily.Monospace))
                    Text(riga.descrizione, style = MaterialTheme.typography.bodyMedium)
                    // Collects location, lot and collo number and drops blank or missing parts, so
                    // the line is omitted entirely when none are present.
                    val dove = listOfNotNull(
                        riga.ubicazione?.takeIf { it.isNotBlank() },
                        riga.lotto?.takeIf { it.isNotBlank() }?.let { "lotto $it" },
                        riga.colloNumero?.let { "collo $it" },
                    ).joinToString(" · ")
                    if (dove.isNotBlank()) Text(dove, color = if (fatta) verde else MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                }
                // When unitaMisura is null the quantity still ends with a trailing space.
                Text("${numeroIt(riga.quantita)} ${riga.unitaMisura ?: ""}", color = if (fatta) verde else MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.headlineMedium)
            }
            // Edit fields are shown only on the open line and never in read-only mode.
            if (aperta && !soloLettura) {
                Column(modifier = Modifier.fillMaxWidth().padding(top = 10.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(value = quantita, onValueChange = suQuantita, label = { Text("Quantità") }, modifier = Modifier.fillMaxWidth().heightIn(min = altezzaTocco), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal), singleLine = true)
                    OutlinedTextField(value = ubicazione, onValueChange = suUbicazione, label = { Text("Ubicazione") }, modifier = Modifier.fillMaxWidth().heightIn(min = altezzaTocco), singleLine = true)
                    // The lot field is offered only for articles with gestisceLotti; for other
                    // lines the lot value set by apri or a scan is still sent on confirmation.
                    if (riga.gestisceLotti) {
                        OutlinedTextField(value = lotto, onValueChange = suLotto, label = { Text("Lotto") }, modifier = Modifier.fillMaxWidth().heightIn(min = altezzaTocco), singleLine = true)
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        Button(onClick = suConferma, modifier = Modifier.weight(1f).heightIn(min = altezzaTocco)) { Text("Conferma") }
                        // "Ripristina" uses the same callback as tapping the card, so it resets
                        // the fields to the line's stored values.
                        OutlinedButton(onClick = suApri, modifier = Modifier.heightIn(min = altezzaTocco)) { Text("Ripristina") }
                    }
                }
            }
        }
    }
}

/**
 * Marks the line as open and preloads the shared edit fields from it; a line with quantity 2.5
 * gives "2.5", and a null lot or location becomes an empty field.
 */
internal fun apri(apertaId: MutableState<Int?>, quantita: MutableState<String>, lotto: MutableState<String>, ubicazione: MutableState<String>, riga: RigaPrelievo) {
    apertaId.value = riga.id
    quantita.value = perCampo(riga.quantita)
    lotto.value = riga.lotto ?: ""
    ubicazione.value = riga.ubicazione ?: ""
}

/**
 * Loads the document and picks the active collo; it launches on the given scope and returns the
 * Job at once, without waiting for the load.
 */
private fun carica(
    ambito: CoroutineScope,
    documentoId: Int,
    occupato: MutableState<Boolean>,
    doc: MutableState<DettaglioPrelievo?>,
    errore: MutableState<String?>,
    colloAttivo: MutableState<Int?>,
) = ambito.launch {
    occupato.value = true
    val esito = chiamaApi { richiediPrelievo(documentoId) }
    when (esito) {
        is Esito.Ok -> {
            // For example, with colli 4 and 7 where 7 is storico, an active id of 9 that no longer
            // exists is cleared and 4 is chosen.
            doc.value = esito.valore
            errore.value = null
            // Il collo attivo resta solo se esiste ancora; altrimenti si prende l'ultimo non storico
            if (colloAttivo.value != null && esito.valore.colli.none { it.id == colloAttivo.value }) colloAttivo.value = null
            if (colloAttivo.value == null) colloAttivo.value = esito.valore.colli.lastOrNull { !it.storico }?.id
        }
        is Esito.Errore -> errore.value = esito.messaggio
    }
    occupato.value = false
}

/**
 * Sends the open line to the active collo; every outcome ends with occupato cleared.
 */
internal fun conferma(
    ambito: CoroutineScope,
    documentoId: Int,
    occupato: MutableState<Boolean>,
    colloAttivo: MutableState<Int?>,
    doc: MutableState<DettaglioPrelievo?>,
    errore: MutableState<String?>,
    avviso: MutableState<String?>,
    apertaId: MutableState<Int?>,
    quantita: MutableState<String>,
    lotto: MutableState<String>,
    ubicazione: MutableState<String>,
    riga: RigaPrelievo,
) = ambito.launch {
    occupato.value = true
    errore.value = null
    // Blank lot or location become null, and the quantity accepts a comma separator: "1,5" is sent
    // as 1.5, while blank or non-numeric text is sent as null.
    val req = ConfermaRigaPrelievoReq(
        rigaId = riga.id,
        quantita = quantita.value.replace(',', '.').toDoubleOrNull(),
        lotto = lotto.value.takeIf { it.isNotBlank() },
        ubicazione = ubicazione.value.takeIf { it.isNotBlank() },
        variante = riga.variante,
        colloId = colloAttivo.value,
    )
    val esito = chiamaApi { confermaEsito(documentoId, req) }
    // Cleared before carica so the reload can raise the flag again on its own.
    occupato.value = false
    when (esito) {
        is Esito.Ok -> {
            avviso.value = esito.valore.avviso
            apertaId.value = null
            // The reload brings the updated colloId of the line, and with it the counter and the
            // green tint; the warning set just above stays because carica does not touch avviso.
            carica(ambito, documentoId, occupato, doc, errore, colloAttivo)
            // Once the server answers again, anything queued earlier is sent as well.
            CodaOffline.inviaInSottofondo()
        }
        // Senza rete la riga viene accodata sul terminale e inviata in seguito
        is Esito.Errore -> if (esito.rete) {
            // The queue key joins document and line id, and the payload is the same request
            // encoded as JSON for the same endpoint; the document is not reloaded here, so the
            // line still shows as not prepared.
            CodaOffline.accoda("prelievo-$documentoId-riga-${riga.id}", "Prelievo: ${riga.articoloCodice ?: ""} ${quantita.value}", "api/logistica/prelievo/$documentoId/riga", ClientHttp.json.encodeToString(ConfermaRigaPrelievoReq.serializer(), req))
            avviso.value = "Rete assente: la riga è salvata sul terminale e partirà da sola."
            apertaId.value = null
        } else errore.value = esito.messaggio
    }
}

/**
 * Asks the server for a new collo or pallet, makes it the active one before reloading, so carica
 * keeps it because it now exists in the list.
 */
private fun nuovoCollo(
    ambito: CoroutineScope,
    documentoId: Int,
    occupato: MutableState<Boolean>,
    doc: MutableState<DettaglioPrelievo?>,
    colloAttivo: MutableState<Int?>,
    avviso: MutableState<String?>,
    pallet: Boolean,
    errore: MutableState<String?>,
) = ambito.launch {
    occupato.value = true
    val esito = chiamaApi { nuovoCollo(documentoId, pallet) }
    occupato.value = false
    when (esito) {
        is Esito.Ok -> {
            colloAttivo.value = esito.valore.id
            avviso.value = "Collo ${esito.valore.numero} aperto."
            carica(ambito, documentoId, occupato, doc, errore, colloAttivo)
        }
        is Esito.Errore -> errore.value = esito.messaggio
    }
}

/**
 * Sends the scanned code to the server and acts on the first field of the reply that applies:
 * collo, then line, then location.
 */
private fun leggi(
    ambito: CoroutineScope,
    documentoId: Int,
    occupato: MutableState<Boolean>,
    errore: MutableState<String?>,
    doc: MutableState<DettaglioPrelievo?>,
    colloAttivo: MutableState<Int?>,
    apertaId: MutableState<Int?>,
    quantita: MutableState<String>,
    lotto: MutableState<String>,
    ubicazione: MutableState<String>,
    avviso: MutableState<String?>,
    codice: String,
) = ambito.launch {
    occupato.value = true
    errore.value = null
    val esito = chiamaApi { leggiPrelievo(documentoId, codice) }
    occupato.value = false
    when (esito) {
        is Esito.Errore -> errore.value = esito.messaggio
        is Esito.Ok -> {
            val lettura: LetturaPrelievo = esito.valore
            when {
                // A collo reply only switches the active collo and never opens a line; when
                // colloNumero is null the message keeps only "Collo" and "attivo.".
                lettura.colloId != null -> { colloAttivo.value = lettura.colloId; avviso.value = "Collo ${lettura.colloNumero ?: ""} attivo.".trim() }
                lettura.rigaId != null -> {
                    // The line is looked up in the document already loaded, so a line id that is
                    // not in the current list is reported with the server's message or a default
                    // text.
                    val riga = doc.value?.righe?.firstOrNull { it.id == lettura.rigaId }
                    if (riga == null) errore.value = lettura.messaggio ?: "Riga non trovata." else {
                        apri(apertaId, quantita, lotto, ubicazione, riga)
                        // Values from the scan override the ones apri just copied from the line,
                        // and a scanned quantity is formatted with perCampo.
                        lettura.ubicazione?.takeIf { it.isNotBlank() }?.let { ubicazione.value = it }
                        lettura.lotto?.takeIf { it.isNotBlank() }?.let { lotto.value = it }
                        lettura.quantita?.let { quantita.value = perCampo(it) }
                    }
                }
                // A bare location code is accepted only while a line is open and fills just its
                // location field.
                !lettura.ubicazione.isNullOrBlank() && apertaId.value != null -> ubicazione.value = lettura.ubicazione
                else -> errore.value = lettura.messaggio ?: "Codice non riconosciuto su questo documento."
            }
        }
    }
}

/**
 * Renders the close button only for editable documents.
 */
@Composable
private fun pannelloFinale(
    d: DettaglioPrelievo,
    ambito: CoroutineScope,
    documentoId: Int,
    occupato: MutableState<Boolean>,
    doc: MutableState<DettaglioPrelievo?>,
    errore: MutableState<String?>,
    colloAttivo: MutableState<Int?>,
    avviso: MutableState<String?>,
) {
    if (!d.soloConsultazione) {
        // The launch is not tracked anywhere, and enabled only blocks taps while occupato is true.
        Button(
            onClick = {
                ambito.launch { confermaPrelievo(documentoId, occupato, errore, avviso, doc, colloAttivo) }
            },
            enabled = !occupato.value,
            modifier = Modifier.fillMaxWidth().heightIn(min = altezzaTocco),
        ) { Text("Chiudi documento") }
    }
}

/** Chiude il documento e lo ricarica; usata da "Chiudi documento" e da [PulsanteConferma]. */
internal suspend fun confermaPrelievo(
    documentoId: Int,
    occupato: MutableState<Boolean>,
    errore: MutableState<String?>,
    avviso: MutableState<String?>,
    doc: MutableState<DettaglioPrelievo?>,
    colloAttivo: MutableState<Int?>,
) {
    // Same handling of occupato and errors as the other actions, but as a suspend function, so the
    // caller chooses the scope.
    occupato.value = true
    errore.value = null
    val esito = chiamaApi { ClientHttp.api().chiudiPrelievo(documentoId) }
    occupato.value = false
    when (esito) {
        is Esito.Ok -> {
            avviso.value = esito.valore.avviso
            // coroutineScope waits for the job started by carica, so this function returns only
            // after the document has been reloaded.
            coroutineScope { carica(this, documentoId, occupato, doc, errore, colloAttivo) }
        }
        is Esito.Errore -> errore.value = esito.messaggio
    }
}

// Arrotonda a tre decimali e toglie gli zeri finali
internal fun perCampo(v: Double): String {
    // Three decimals: 1.23456 becomes 1234.56 × 0.001, rounded to 1.235.
    val arrotondato = Math.round(v * 1000.0) / 1000.0
    // Whole numbers skip formatting, so 3.0 gives "3" and 2.9996 also rounds to 3.
    return if (arrotondato == Math.floor(arrotondato)) {
        arrotondato.toLong().toString()
    } else {
        // 2.5 prints as "2.500" and is trimmed to "2.5"; String.format follows the default locale,
        // so the separator may already be a comma.
        String.format("%.3f", arrotondato).trimEnd('0').trimEnd('.')
    }
}

/**
 * Display form of perCampo with a comma as decimal separator, for example 2.5 becomes "2,5".
 */
internal fun numeroIt(v: Double): String = perCampo(v).replace('.', ',')
