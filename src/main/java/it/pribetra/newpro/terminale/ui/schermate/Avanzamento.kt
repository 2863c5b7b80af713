/*
 * Shows the production-progress screen. It loads the list of scrap reasons once and the queue of
 * phases to work, which can be filtered by a scanned production order and by a "late only" chip.
 * One phase card at a time expands into a declaration form. All state lives in
 * SchermataAvanzamento as remembered MutableState holders, which are handed to the plain functions
 * caricaFasi, dichiara and azzeraModulo so they can write them from coroutines and trigger
 * recomposition. A valid declaration is sent with a fresh random operation key; a network failure
 * stores that same request in the offline queue instead.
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
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import it.pribetra.newpro.terminale.dati.CodaOffline
import it.pribetra.newpro.terminale.dati.Esito
import it.pribetra.newpro.terminale.dati.chiamaApi
import it.pribetra.newpro.terminale.rete.CausaleScarto
import it.pribetra.newpro.terminale.rete.ClientHttp
import it.pribetra.newpro.terminale.rete.DichiaraReq
import it.pribetra.newpro.terminale.rete.FaseDaLavorare
import it.pribetra.newpro.terminale.ui.Avviso
import it.pribetra.newpro.terminale.ui.Caricamento
import it.pribetra.newpro.terminale.ui.CampoLettura
import it.pribetra.newpro.terminale.ui.Intestazione
import it.pribetra.newpro.terminale.ui.altezzaTocco
import it.pribetra.newpro.terminale.ui.ambra
import it.pribetra.newpro.terminale.ui.iconaFunzione
import it.pribetra.newpro.terminale.ui.verde
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.time.LocalDate
import java.time.LocalTime
import java.time.temporal.ChronoUnit
import java.util.UUID

/**
 * Avanzamento di produzione.
 *
 * Si aprono le fasi da lavorare e in ciascuna si dichiara che cosa si è
 * fatto: quantità in buono, scarto, minuti, e se la fase è ormai finita.
 *
 * Fuori rete la dichiarazione si accoda sul terminale dietro una chiave
 * di operazione.
 */
@Composable
fun SchermataAvanzamento(suIndietro: () -> Unit) {
    // This scope is tied to the screen's composition. dichiara launches its request here, so a
    // declaration is not cancelled by a filter change, but it is cancelled when the screen leaves
    // composition.
    val ambito = rememberCoroutineScope()

    // Each value is kept twice: as its MutableState holder, which is passed to the helper
    // functions, and as a delegated var used inside the composable. Both point to the same state,
    // so a write through either one triggers recomposition.
    val statoFasi = remember { mutableStateOf<List<FaseDaLavorare>>(emptyList()) }
    var fasi by statoFasi
    val statoCausali = remember { mutableStateOf<List<CausaleScarto>>(emptyList()) }
    var causali by statoCausali
    val statoSoloRitardo = remember { mutableStateOf(false) }
    var soloRitardo by statoSoloRitardo
    val statoCerca = remember { mutableStateOf<String?>(null) }
    var cerca by statoCerca
    // Holds the lavorazioneId of the single expanded card, or null when all cards are closed. Only
    // one form can be open because every card shares the form fields below.
    val statoApertaId = remember { mutableStateOf<Int?>(null) }
    var apertaId by statoApertaId

    // Stato del modulo di dichiarazione (della fase aperta).
    val statoOccupato = remember { mutableStateOf(false) }
    // True while the queue or a declaration is loading. It drives the spinner, hides the
    // empty-queue message and makes dichiara ignore a second tap.
    var occupato by statoOccupato
    val statoErrore = remember { mutableStateOf<String?>(null) }
    var errore by statoErrore
    val statoAvviso = remember { mutableStateOf<String?>(null) }
    var avviso by statoAvviso
    // Quantities and minutes are kept as raw text and parsed only when declaring, so a partial
    // entry such as "3," stays editable.
    val statoQuantita = remember { mutableStateOf("") }
    var quantita by statoQuantita
    val statoScarti = remember { mutableStateOf("") }
    var scarti by statoScarti
    val statoCausaleScartoId = remember { mutableStateOf<Int?>(null) }
    var causaleScartoId by statoCausaleScartoId
    val statoMinuti = remember { mutableStateOf("") }
    var minuti by statoMinuti
    // Start and end of the manual stopwatch, already truncated to the minute when they are
    // stamped.
    val statoInizio = remember { mutableStateOf<LocalTime?>(null) }
    var inizio by statoInizio
    val statoFine = remember { mutableStateOf<LocalTime?>(null) }
    var fine by statoFine
    // When true, the declaration also closes the phase; a declaration with no quantities is
    // accepted only in that case.
    val statoChiudi = remember { mutableStateOf(false) }
    var chiudi by statoChiudi

    // Runs once per screen. On failure causali stays empty, which hides the reason dropdown and
    // turns off the check that scrap has a reason.
    LaunchedEffect(Unit) {
        val esito = chiamaApi { ClientHttp.api().causaliScarto() }
        if (esito is Esito.Ok) causali = esito.valore
    }

    // Runs on first composition and again whenever the filter chip or the read order changes, in
    // the effect's scope, so a change cancels the load still running for the previous filter.
    LaunchedEffect(soloRitardo, cerca) { caricaFasi(this, statoOccupato, statoErrore, statoCerca, statoSoloRitardo, statoFasi) }

    Column(Modifier.fillMaxSize()) {
        Intestazione("Avanzamento", "Che cosa si è fatto", iconaFunzione("avanzamento"), azione = {
            IconButton(onClick = suIndietro) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Indietro") }
        })
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The scan is trimmed, and a blank read becomes null, which removes the filter.
            // Because cerca is an effect key, a new value reloads the queue. Scanning the same
            // code again changes nothing, since state compares values structurally by default.
            CampoLettura("Leggi l'ordine di produzione") { cerca = it.trim().ifBlank { null } }
            Row(
                Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The two chips are two views of one boolean. Tapping the chip that is already
                // active writes the same value and causes no reload.
                FilterChip(selected = !soloRitardo, onClick = { soloRitardo = false }, label = { Text("Tutte") })
                FilterChip(selected = soloRitardo, onClick = { soloRitardo = true }, label = { Text("Solo in ritardo") })
                // This extra chip appears only while an order filter is active; tapping it clears
                // cerca and so reloads the full queue.
                cerca?.let { filtro ->
                    FilterChip(
                        selected = true,
                        onClick = { cerca = null },
                        label = { Text("«$filtro» ✕") },
                    )
                }
            }
            Avviso(errore)
            Avviso(avviso, verde)
            Caricamento(occupato)
            // The empty message shows only when nothing is loading and no error is set, so a
            // failed load shows its error instead of claiming there is no work.
            if (!occupato && fasi.isEmpty() && errore == null) {
                Avviso("Nessuna fase da lavorare.", MaterialTheme.colorScheme.secondary)
            }
        }

        LazyColumn(
            Modifier.fillMaxSize().padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            items(fasi) { fase ->
                Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
                    Column(
                        Modifier.fillMaxWidth().clickable {
                            // Tapping the open card closes it and keeps the typed values. Tapping
                            // a closed card opens it and empties the form first, so values never
                            // carry from one phase to another.
                            if (apertaId == fase.lavorazioneId) {
                                apertaId = null
                            } else {
                                apertaId = fase.lavorazioneId
                                azzeraModulo(statoQuantita, statoScarti, statoCausaleScartoId, statoMinuti, statoInizio, statoFine, statoChiudi)
                            }
                        }.padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        Text("${fase.documento} — fase ${fase.sequenza}", fontWeight = FontWeight.SemiBold)
                        // With no resources, joinToString returns "", which ifBlank replaces with
                        // the fallback label.
                        val risorse = fase.risorse.joinToString(", ").ifBlank { "nessun centro di lavoro" }
                        Text(risorse, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)

                        if (apertaId == fase.lavorazioneId) {
                            // The form's values come from the screen-level state, not from the
                            // phase. suComincio stamps the current minute as the start; if a start
                            // already exists it stamps again and clears the end. suDichiara hands
                            // every state holder plus this card's phase to dichiara.
                            ModuloDichiarazione(
                                fase = fase,
                                causali = causali,
                                quantita = quantita,
                                suQuantita = { quantita = it },
                                scarti = scarti,
                                suScarti = { scarti = it },
                                causaleScartoId = causaleScartoId,
                                suCausale = { causaleScartoId = it },
                                minuti = minuti,
                                suMinuti = { minuti = it },
                                inizio = inizio,
                                fine = fine,
                                suComincio = {
                                    if (inizio == null) inizio = LocalTime.now().truncatedTo(ChronoUnit.MINUTES)
                                    else { inizio = LocalTime.now().truncatedTo(ChronoUnit.MINUTES); fine = null }
                                },
                                suFinito = { fine = LocalTime.now().truncatedTo(ChronoUnit.MINUTES) },
                                chiudi = chiudi,
                                suChiudi = { chiudi = it },
                                suDichiara = {
                                    dichiara(
                                        ambito, statoQuantita, statoScarti, statoMinuti, statoChiudi, statoErrore,
                                        statoCausaleScartoId, statoCausali, statoInizio, statoFine, statoOccupato,
                                        statoAvviso, statoApertaId, statoCerca, statoSoloRitardo, statoFasi, fase,
                                    )
                                },
                            )
                        }
                    }
                }
            }
        }
    }
}

/** Svuota il modulo (per la fase successiva). */
internal fun azzeraModulo(
    quantita: MutableState<String>,
    scarti: MutableState<String>,
    causaleScartoId: MutableState<Int?>,
    minuti: MutableState<String>,
    inizio: MutableState<LocalTime?>,
    fine: MutableState<LocalTime?>,
    chiudi: MutableState<Boolean>,
) {
    // Resets every form field: texts empty, no reason, no times, phase not closed. It runs when a
    // card opens and after a declaration is sent or queued, and leaves apertaId, the messages and
    // the queue untouched.
    quantita.value = ""
    scarti.value = ""
    causaleScartoId.value = null
    minuti.value = ""
    inizio.value = null
    fine.value = null
    chiudi.value = false
}

/** (Ri)carica la coda rispettando il filtro della barra. */
internal fun caricaFasi(
    ambito: CoroutineScope,
    occupato: MutableState<Boolean>,
    errore: MutableState<String?>,
    cerca: MutableState<String?>,
    soloRitardo: MutableState<Boolean>,
    fasi: MutableState<List<FaseDaLavorare>>,
) {
    // The coroutine runs in the caller's scope. When started from the screen's effect, a later
    // filter change cancels it; when started from dichiara, it runs in the screen scope.
    ambito.launch {
        occupato.value = true
        when (val esito = chiamaApi { SchermataAvanzamentoCodaFasi(cerca, soloRitardo)() }) {
            is Esito.Ok -> {
                // On success the rows replace the whole list and any earlier error is cleared.
                fasi.value = esito.valore.righe
                errore.value = null
            }
            is Esito.Errore -> {
                // On failure the list is emptied rather than kept, so old phases are not shown
                // next to the error.
                fasi.value = emptyList()
                errore.value = esito.messaggio
            }
        }
        occupato.value = false
    }
}

/**
 * Manda la dichiarazione. Online arriva il riepilogo della fase con gli
 * avvisi; con un errore di rete entra nella coda locale dietro chiave
 * di operazione.
 */
internal fun dichiara(
    ambito: CoroutineScope,
    quantita: MutableState<String>,
    scarti: MutableState<String>,
    minuti: MutableState<String>,
    chiudi: MutableState<Boolean>,
    errore: MutableState<String?>,
    causaleScartoId: MutableState<Int?>,
    causali: MutableState<List<CausaleScarto>>,
    inizio: MutableState<LocalTime?>,
    fine: MutableState<LocalTime?>,
    occupato: MutableState<Boolean>,
    avviso: MutableState<String?>,
    apertaId: MutableState<Int?>,
    cerca: MutableState<String?>,
    soloRitardo: MutableState<Boolean>,
    fasi: MutableState<List<FaseDaLavorare>>,
    fase: FaseDaLavorare,
) {
    // A second tap while the declaration (or the list) is still loading is ignored, so the same
    // quantities are never declared twice under two keys.
    if (occupato.value) return
    // A decimal comma is accepted, so "2,5" becomes 2.5. Empty or unparseable text counts as 0.0
    // rather than as an error: "abc" in the scrap field means no scrap.
    val buona = quantita.value.replace(',', '.').toDoubleOrNull() ?: 0.0
    val scarto = scarti.value.replace(',', '.').toDoubleOrNull() ?: 0.0
    val min = minuti.value.replace(',', '.').toDoubleOrNull() ?: 0.0
    // Good quantity, scrap or closing must be present. For example, 0 good and 0 scrap with the
    // box unticked is refused, while 0 and 0 with the box ticked declares a bare phase closure.
    if (buona <= 0 && scarto <= 0 && !chiudi.value) {
        errore.value = "Indicare quanto si è fatto, oppure spuntare che la fase è finita."
        return
    }
    // A reason is demanded for scrap only when reasons were loaded. This matches
    // ModuloDichiarazione, which shows the dropdown only for a non-empty list.
    if (scarto > 0 && causaleScartoId.value == null && causali.value.isNotEmpty()) {
        errore.value = "Indicare la causale dello scarto."
        return
    }
    // Each attempt gets a new key. It is sent as chiaveOperazione and, after a network failure,
    // also forms the offline entry key "avanzamento-" plus the key.
    val chiave = UUID.randomUUID().toString()
    // The request is built before launching, so it holds what was on screen at the tap. The
    // resource is the phase's first one (null when there are none) and the date is today in ISO
    // form. Times go out as "HH:mm" because they carry no seconds after truncation.
    val req = DichiaraReq(
        lavorazioneId = fase.lavorazioneId,
        risorsaCodice = fase.risorse.firstOrNull(),
        data = LocalDate.now().toString(),
        inizio = inizio.value?.truncatedTo(ChronoUnit.MINUTES)?.toString(),
        fine = fine.value?.truncatedTo(ChronoUnit.MINUTES)?.toString(),
        minuti = min,
        quantitaBuona = buona,
        quantitaScarto = scarto,
        causaleScartoId = causaleScartoId.value,
        chiudeFase = chiudi.value,
        chiaveOperazione = chiave,
    )
    // Set before the coroutine starts, so the guard at the top already rejects a second tap made
    // before the launched block runs.
    occupato.value = true
    ambito.launch {
        errore.value = null
        val esito = chiamaApi { SchermataAvanzamentoEsitoDichiara(req)() }
        // Cleared before the result is handled, so that caricaFasi, called on success, can set it
        // again for the reload.
        occupato.value = false
        when (esito) {
            is Esito.Ok -> {
                val r = esito.valore
                // The server can answer without a network error and still refuse the declaration
                // (ok false). In that case the card stays open with its values so they can be
                // corrected.
                if (r.ok) {
                    // The figures are the phase totals returned by the server, not the inputs. For
                    // example, 12 in 45.5 minutes with the phase closed gives "Dichiarato. Fase:
                    // 12 in 45,5 min — fase chiusa".
                    val sb = StringBuilder(
                        "Dichiarato. Fase: ${numero(r.dichiarataTotale)} in ${numero(r.minutiTotali)} min",
                    )
                    if (r.faseChiusa) sb.append(" — fase chiusa")
                    if (r.ultimaFaseChiusa) sb.append(", si può versare il prodotto")
                    avviso.value = sb.toString()
                    // Server warnings are appended to the success text, each separated by " · ".
                    if (r.avvisi.isNotEmpty()) avviso.value += " · " + r.avvisi.joinToString(" · ")
                    // On success the card closes, the form empties and the queue reloads with the
                    // current filters, so totals and closed phases are refreshed.
                    apertaId.value = null
                    azzeraModulo(quantita, scarti, causaleScartoId, minuti, inizio, fine, chiudi)
                    caricaFasi(ambito, occupato, errore, cerca, soloRitardo, fasi)
                } else {
                    errore.value = r.errore ?: "Dichiarazione rifiutata."
                }
            }
            is Esito.Errore -> if (esito.rete) {
                // Only network failures are queued. The request is stored as JSON with its
                // endpoint path, plus a description built from the local good quantity and
                // minutes, since no server totals exist.
                CodaOffline.accoda(
                    chiave = "avanzamento-$chiave",
                    descrizione = "Avanzamento ${fase.documento} fase ${fase.sequenza}: " +
                        "${numero(buona)} in ${numero(min)} min",
                    percorso = "api/avanzamento/dichiara",
                    corpo = ClientHttp.json.encodeToString(DichiaraReq.serializer(), req),
                )
                avviso.value = "Rete assente: la dichiarazione è salvata sul terminale e partirà da sola."
                // The card is closed and cleared as on success, but the queue is not reloaded, so
                // this phase's declared figures do not yet include the queued declaration.
                apertaId.value = null
                azzeraModulo(quantita, scarti, causaleScartoId, minuti, inizio, fine, chiudi)
            } else {
                // For any other error the message is shown and the form is kept; a retry gets a
                // new key.
                errore.value = esito.messaggio
            }
        }
    }
}

/**
 * The form is stateless: each field shows a passed value and reports every change through a
 * callback, so the caller owns the data. Only the reason menu's open flag lives here. The opt-in
 * covers the experimental exposed dropdown API.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ModuloDichiarazione(
    fase: FaseDaLavorare,
    causali: List<CausaleScarto>,
    quantita: String,
    suQuantita: (String) -> Unit,
    scarti: String,
    suScarti: (String) -> Unit,
    causaleScartoId: Int?,
    suCausale: (Int?) -> Unit,
    minuti: String,
    suMinuti: (String) -> Unit,
    inizio: LocalTime?,
    fine: LocalTime?,
    suComincio: () -> Unit,
    suFinito: () -> Unit,
    chiudi: Boolean,
    suChiudi: (Boolean) -> Unit,
    suDichiara: () -> Unit,
) {
    var menuCausale by remember { mutableStateOf(false) }
    Column(
        Modifier.fillMaxWidth().padding(top = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Earlier declarations of this phase are summarised in amber, and the scrap part appears
        // only when there is scrap, e.g. "Già dichiarati 20 (2 di scarto) in 90 min".
        if (fase.dichiarazioni > 0) {
            Text(
                "Già dichiarati ${numero(fase.dichiarata)} " +
                    (if (fase.scarti > 0) "(${numero(fase.scarti)} di scarto) " else "") +
                    "in ${numero(fase.minutiDichiarati)} min",
                color = ambra,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // Cronometro manuale: comincia/finito.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onClick = suComincio, modifier = Modifier.weight(1f).heightIn(min = altezzaTocco)) {
                // The label becomes "Ricomincio" once a start exists, matching the restart done by
                // suComincio.
                Text(if (inizio == null) "Comincio" else "Ricomincio")
            }
            // Finito stays disabled until a start exists, so an end time can never be stamped on
            // its own.
            OutlinedButton(
                onClick = suFinito,
                enabled = inizio != null,
                modifier = Modifier.weight(1f).heightIn(min = altezzaTocco),
            ) { Text("Finito") }
        }
        if (inizio != null) {
            // For example "dalle 08:05 alle 09:30", or "dalle 08:05 (in corso)" while no end is
            // set.
            Text(
                "dalle ${ora(inizio)}${fine?.let { " alle ${ora(it)}" } ?: " (in corso)"}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // The decimal keyboard only suggests digits; the text is still free and is parsed in
        // dichiara.
        OutlinedTextField(
            value = quantita,
            onValueChange = suQuantita,
            modifier = Modifier.fillMaxWidth().heightIn(min = altezzaTocco),
            label = { Text("Quantità in buono") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(
                value = scarti,
                onValueChange = suScarti,
                modifier = Modifier.weight(1f).heightIn(min = altezzaTocco),
                label = { Text("Scarto") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true,
            )
            OutlinedTextField(
                value = minuti,
                onValueChange = suMinuti,
                modifier = Modifier.weight(1f).heightIn(min = altezzaTocco),
                label = { Text("Minuti effettivi") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true,
            )
        }
        if (causali.isNotEmpty()) {
            ExposedDropdownMenuBox(expanded = menuCausale, onExpandedChange = { menuCausale = !menuCausale }) {
                // Shows the selected reason's description, or an empty field when nothing is
                // chosen or the id is not in the list.
                val nome = causali.firstOrNull { it.id == causaleScartoId }?.descrizione ?: ""
                OutlinedTextField(
                    value = nome,
                    onValueChange = {},
                    modifier = Modifier.fillMaxWidth().heightIn(min = altezzaTocco).menuAnchor(),
                    readOnly = true,
                    label = { Text("Causale") },
                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = menuCausale) },
                )
                // Choosing an item reports its id and closes the menu; dismissing the menu closes
                // it without a change.
                ExposedDropdownMenu(expanded = menuCausale, onDismissRequest = { menuCausale = false }) {
                    causali.forEach { causale ->
                        DropdownMenuItem(
                            text = { Text(causale.descrizione) },
                            onClick = { suCausale(causale.id); menuCausale = false },
                        )
                    }
                }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(checked = chiudi, onCheckedChange = suChiudi)
            Text("La fase è finita")
        }
        Button(
            onClick = suDichiara,
            modifier = Modifier.fillMaxWidth().heightIn(min = altezzaTocco),
        ) { Text("Dichiara") }
    }
}

/**
 * Pads hour and minute to two digits, so 7:05 becomes "07:05".
 */
private fun ora(t: LocalTime): String = "%02d:%02d".format(t.hour, t.minute)

/** Numero arrotondato a tre decimali: intero senza decimali, altrimenti con la virgola. */
internal fun numero(v: Double): String {
    // Rounds to three decimals: 2.34567 becomes 2345.67, then 2346, then 2.346.
    val arrotondato = Math.round(v * 1000.0) / 1000.0
    // A whole result prints without decimals, so 12.0 becomes "12". Otherwise three decimals are
    // printed and trailing zeros and a bare separator are removed, so 2.5 becomes "2.500" and then
    // "2.5".
    val testo = if (arrotondato == Math.floor(arrotondato)) arrotondato.toLong().toString()
    else String.format("%.3f", arrotondato).trimEnd('0').trimEnd('.')
    // The dot becomes a comma, so "2.5" becomes "2,5". String.format uses the default locale, so
    // the separator may already be a comma; then the final replace has nothing to change.
    return testo.replace('.', ',')
}
