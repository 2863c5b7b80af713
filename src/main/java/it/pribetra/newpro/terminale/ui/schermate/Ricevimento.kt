/*
 * Shows the screen for receiving goods from suppliers, which works as a two-level flow: a supplier
 * list, then the order rows of the chosen supplier. On entry it loads the receiving context and
 * picks the first causale. It then reloads the suppliers with open orders whenever the causale or
 * the search text changes. Choosing a supplier (ToccoFornitore) clears the per-row input maps and
 * loads its orders. Tapping or scanning a row (ToccoRigaDaRicevere) opens it and prefills the
 * residual, and RigaArrivata writes its edits into maps keyed by rigaId. Registering gathers rows
 * through righeArrivate, sends them with inviaRegistrazioneRicevimento, then reopens the supplier
 * so the orders reload; the state holders are created once in SchermataRicevimento and handed to
 * the helper classes, so every part reads and writes the same state.
 */
package it.pribetra.newpro.terminale.ui.schermate

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import it.pribetra.newpro.terminale.dati.Esito
import it.pribetra.newpro.terminale.dati.chiamaApi
import it.pribetra.newpro.terminale.rete.ClientHttp
import it.pribetra.newpro.terminale.rete.ContestoRicevimento
import it.pribetra.newpro.terminale.rete.EsitoDocumento
import it.pribetra.newpro.terminale.rete.FornitoreConOrdini
import it.pribetra.newpro.terminale.rete.OrdineDaRicevere
import it.pribetra.newpro.terminale.rete.RegistraRicevimentoReq
import it.pribetra.newpro.terminale.rete.RigaDaRicevere
import it.pribetra.newpro.terminale.rete.RigaRicevuta
import it.pribetra.newpro.terminale.ui.Avviso
import it.pribetra.newpro.terminale.ui.CampoLettura
import it.pribetra.newpro.terminale.ui.Caricamento
import it.pribetra.newpro.terminale.ui.CardStato
import it.pribetra.newpro.terminale.ui.Intestazione
import it.pribetra.newpro.terminale.ui.StatoLavoro
import it.pribetra.newpro.terminale.ui.altezzaTocco
import it.pribetra.newpro.terminale.ui.iconaFunzione
import it.pribetra.newpro.terminale.ui.verde
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import retrofit2.Response

/**
 * Compila il `RegistraRicevimentoReq` con la data odierna e lo invia al server.
 * Un riferimento vuoto o di soli spazi viene inviato come null.
 */
private suspend fun inviaRegistrazioneRicevimento(
    numeroRichiesta: Int, fornitore: FornitoreConOrdini,
    righe: List<RigaRicevuta>, riferimento: String
): Response<EsitoDocumento> {
    // The DDT date is not entered by the user: it is today's device date, and LocalDate.toString
    // gives it in ISO form yyyy-MM-dd.
    val req = RegistraRicevimentoReq(
        numeroRichiesta = numeroRichiesta,
        idFornitore = fornitore.id,
        dataDdt = LocalDate.now().toString(),
        riferimento = riferimento.ifBlank { null },
        righe = righe
    )
    // The raw Retrofit response is returned; the caller wraps this call in chiamaApi to turn it
    // into an Esito.
    return ClientHttp.api().registraRicevimento(req)
}

/**
 * Ricevimento dai fornitori: si sceglie la causale e il fornitore fra quelli con ordini aperti, si
 * spunta ciò che è arrivato (quantità, lotto con scadenza, pesi dei cartoni) e si registra col
 * riferimento della bolla. Il server risponde col numero del documento e gli eventuali avvisi.
 */
@Composable
fun SchermataRicevimento(suIndietro: () -> Unit) {
    // This scope belongs to the composition, so the loads started by registra and ToccoFornitore
    // are cancelled when the screen leaves composition.
    val ambito = rememberCoroutineScope()
    var contesto by remember { mutableStateOf<ContestoRicevimento?>(null) }
    // Several states are kept as MutableState holders as well as delegates because helper classes
    // such as ToccoFornitore receive the holder itself and write into it, while the screen reads
    // the same state through the delegate.
    val statoCausale = remember { mutableStateOf(0) }
    var causaleId by statoCausale
    var cerca by remember { mutableStateOf("") }
    var fornitori by remember { mutableStateOf<List<FornitoreConOrdini>>(emptyList()) }
    val statoFornitore = remember { mutableStateOf<FornitoreConOrdini?>(null) }
    var fornitore by statoFornitore
    val statoOrdini = remember { mutableStateOf<List<OrdineDaRicevere>>(emptyList()) }
    var ordini by statoOrdini
    // The rigaId of the single expanded row, or null when every row is collapsed;
    // ToccoRigaDaRicevere toggles it.
    val statoAperta = remember { mutableStateOf<Int?>(null) }
    // Campi delle righe, per rigaId: restano finché non si cambia fornitore o si registra.
    val arrivate = remember { mutableStateMapOf<Int, String>() }
    // Lot and expiry are free text, and the expiry is expected as aaaa-mm-gg per its field label;
    // the carton weights hold one value per line for listaCartoni.
    val lotti = remember { mutableStateMapOf<Int, String>() }
    val scadenze = remember { mutableStateMapOf<Int, String>() }
    val cartoni = remember { mutableStateMapOf<Int, String>() }
    var riferimento by remember { mutableStateOf("") }
    val statoErrore = remember { mutableStateOf<String?>(null) }
    var errore by statoErrore
    var avviso by remember { mutableStateOf<String?>(null) }
    // This is set to true around each network call; while it is true the Registra button is
    // disabled and the empty-list notices are hidden.
    val statoOccupato = remember { mutableStateOf(false) }
    var occupato by statoOccupato

    // Sceglie il fornitore, azzera i campi delle righe e ne carica gli ordini.
    fun apriFornitore(f: FornitoreConOrdini) = ToccoFornitore(
        f, ambito, statoCausale, arrivate, lotti, scadenze, cartoni,
        statoOccupato, statoFornitore, statoOrdini, statoErrore
    ).invoke()

    // Torna all'elenco dei fornitori lasciando gli ordini di quello scelto.
    fun chiudiFornitore() {
        // The row input maps are not cleared here; ToccoFornitore clears them the next time a
        // supplier is chosen.
        fornitore = null
        ordini = emptyList()
        statoAperta.value = null
        errore = null
    }

    // Registra le righe con una quantità arrivata e ricarica gli ordini del fornitore.
    fun registra() {
        // The supplier is captured now, so the coroutine sends for this supplier even if the
        // selection changes while the call runs.
        val f = fornitore ?: return
        // Rows are collected before the launch, so edits typed during the call are not part of
        // this registration.
        val righe = righeArrivate(ordini, arrivate, lotti, scadenze, cartoni)
        if (righe.isEmpty()) {
            // When no row has a positive quantity, nothing is sent; only the error is shown.
            errore = "Indicare la quantità arrivata di almeno una riga."; return
        }
        ambito.launch {
            occupato = true
            errore = null
            avviso = null
            // causaleId and riferimento are read when the coroutine runs, so they are the values
            // current at the moment of sending.
            val r = chiamaApi { inviaRegistrazioneRicevimento(causaleId, f, righe, riferimento) }
            // The busy flag is cleared before the result branches, because apriFornitore on
            // success starts its own load and sets it again.
            occupato = false
            when (r) {
                is Esito.Ok -> {
                    // Per esempio "Ricevuto: documento 12 — a; b".
                    avviso = "Ricevuto: documento ${r.valore.numero.orEmpty()}".trim() +
                        r.valore.avvisi?.takeIf { it.isNotEmpty() }?.joinToString("; ", prefix = " — ")
                            .orEmpty()
                    // The reference is cleared only on success; on an error every field stays as
                    // typed so the user can retry.
                    riferimento = ""
                    statoAperta.value = null
                    // I residui scendono e le righe ricevute del tutto non sono più aperte.
                    apriFornitore(f)
                }
                is Esito.Errore -> errore = r.messaggio
            }
        }
    }

    // Keyed on Unit, this runs once each time the screen enters composition.
    LaunchedEffect(Unit) {
        occupato = true
        when (val r = chiamaApi { ClientHttp.api().contestoRicevimento() }) {
            is Esito.Ok -> {
                contesto = r.valore
                // La prima causale è scelta da sé; senza causali non si cercano fornitori.
                r.valore.causali.firstOrNull()?.let { causaleId = it.id }
            }
            is Esito.Errore -> errore = r.messaggio
        }
        occupato = false
    }

    // Ricarica i fornitori con ordini aperti quando cambiano la causale o il testo cercato.
    LaunchedEffect(contesto, causaleId, cerca) {
        // Before the context arrives contesto is null, so this run does nothing. Setting contesto
        // changes a key and restarts the effect. With an empty causali list, suppliers are never
        // requested.
        if (contesto?.causali.isNullOrEmpty()) return@LaunchedEffect
        occupato = true
        // A change of causale or text cancels the run in progress and starts a new one, so each
        // keystroke restarts the call. A blank search is sent as null.
        when (val r = chiamaApi { ClientHttp.api().fornitoriDaRicevere(causaleId, cerca.trim().ifBlank { null }) }) {
            is Esito.Ok -> {
                fornitori = r.valore
                errore = null
            }
            is Esito.Errore -> {
                fornitori = emptyList()
                errore = r.messaggio
            }
        }
        occupato = false
    }

    // System back first closes the open supplier; with no supplier open, this handler is disabled
    // and back falls through to the default handling.
    BackHandler(enabled = fornitore != null) { chiudiFornitore() }

    Column(Modifier.fillMaxSize()) {
        Intestazione(
            "Ricevimento",
            fornitore?.ragioneSociale ?: "Merce dai fornitori",
            iconaFunzione("ricevimento")
        ) {
            // The toolbar arrow mirrors the system back: close the supplier first, otherwise leave
            // the screen.
            IconButton(onClick = { if (fornitore != null) chiudiFornitore() else suIndietro() }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, "Indietro")
            }
        }

        Column(
            Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // With no supplier chosen, the header shows causale chips and the search field; with
            // one chosen, it shows the scanning field.
            if (fornitore == null) {
                // Le causali si mostrano solo quando c'è da scegliere.
                contesto?.causali?.takeIf { it.size > 1 }?.let { causali ->
                    Row(
                        Modifier.horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        for (c in causali) {
                            // Picking a chip changes causaleId, which is a key of the supplier
                            // effect above, so the list reloads for that causale.
                            FilterChip(
                                selected = causaleId == c.id,
                                onClick = { causaleId = c.id },
                                label = { Text(c.descrizione) }
                            )
                        }
                    }
                }
                OutlinedTextField(
                    value = cerca, onValueChange = { cerca = it },
                    label = { Text("Cerca il fornitore") },
                    modifier = Modifier.fillMaxWidth().heightIn(min = altezzaTocco),
                    singleLine = true
                )
            } else {
                // Si spunta anche leggendo il codice dell'articolo o quello del fornitore.
                CampoLettura("Leggi l'articolo o il codice del fornitore") { codice ->
                    val riga = ordini.flatMap { it.righe }
                        .firstOrNull { codice == it.articoloCodice || codice == it.codiceArticoloFornitore }
                    // The scanned code must equal the article code or the supplier code exactly.
                    // If the same article appears in several orders, the first matching row in
                    // order sequence is chosen.
                    if (riga == null) errore = "Nessuna riga da ricevere per «$codice»."
                    else if (statoAperta.value != riga.rigaId) {
                        // ToccoRigaDaRicevere toggles, so it is skipped when the row is already
                        // open; scanning the same item twice keeps it open rather than closing it.
                        ToccoRigaDaRicevere(riga, arrivate, statoAperta).invoke()
                    }
                }
            }
            Avviso(errore)
            Avviso(avviso, verde)
            Caricamento(occupato)
            // The "nothing here" notices appear only after loading finishes and the context
            // exists, so they do not flash during a load.
            if (!occupato && contesto != null) {
                // The first matching case wins: with no causali configured, that message shows
                // even though the supplier list is also empty.
                val vuoto = when {
                    contesto!!.causali.isEmpty() -> "Nessuna causale di ricevimento configurata."
                    fornitore == null && fornitori.isEmpty() -> "Nessun fornitore con ordini da ricevere."
                    fornitore != null && ordini.isEmpty() -> "Nessun ordine da ricevere."
                    else -> null
                }
                Avviso(vuoto, MaterialTheme.colorScheme.secondary)
            }
        }

        // weight(1f) gives the list the height left between the header block and the registration
        // panel at the bottom.
        LazyColumn(
            Modifier.weight(1f).fillMaxWidth().padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            if (fornitore == null) {
                // Each supplier card receives the same state holders that apriFornitore passes to
                // ToccoFornitore, so tapping a card has the same effect as choosing a supplier.
                items(fornitori.size) { i ->
                    FornitoreItemContent(
                        fornitori, ambito, statoCausale, arrivate, lotti, scadenze, cartoni,
                        statoOccupato, statoFornitore, statoOrdini, statoErrore
                    ).invoke(this, i, currentComposer, 0)
                }
            } else {
                // Each order becomes a header item followed by one item per row, all in one list.
                for (o in ordini) {
                    item {
                        // The header shows the order number and the date shortened by dataBreve.
                        Text(
                            "${o.numero} del ${dataBreve(o.data)}",
                            style = MaterialTheme.typography.titleMedium,
                            modifier = Modifier.padding(top = 8.dp)
                        )
                    }
                    items(o.righe.size) { i ->
                        RigaItemContent(o.righe, arrivate, lotti, scadenze, cartoni, statoAperta)
                            .invoke(this, i, currentComposer, 0)
                    }
                }
            }
        }

        // The reference field and the Registra button appear only when a supplier is open and has
        // at least one order.
        if (fornitore != null && ordini.isNotEmpty()) {
            Column(
                Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                OutlinedTextField(
                    value = riferimento, onValueChange = { riferimento = it },
                    label = { Text("Riferimento della bolla del fornitore") },
                    modifier = Modifier.fillMaxWidth().heightIn(min = altezzaTocco),
                    singleLine = true
                )
                // Disabling the button while a call is in flight prevents a second registration
                // from being sent before the first one answers.
                Button(
                    onClick = { registra() },
                    enabled = !occupato,
                    modifier = Modifier.fillMaxWidth().heightIn(min = altezzaTocco)
                ) { Text("Registra il ricevimento") }
            }
        }
    }
}

/**
 * Le righe da registrare: solo quelle con una quantità arrivata maggiore di zero (la virgola vale
 * come punto), col prezzo e gli sconti dell'ordine. Lotto e scadenza vuoti vanno nulli; i pesi dei
 * cartoni solo se indicati.
 */
internal fun righeArrivate(
    ordini: List<OrdineDaRicevere>,
    arrivate: Map<Int, String>,
    lotti: Map<Int, String>,
    scadenze: Map<Int, String>,
    cartoni: Map<Int, String>
): List<RigaRicevuta> = ordini.flatMap { it.righe }.mapNotNull { r ->
    val quantita = arrivate[r.rigaId]?.replace(',', '.')?.trim()?.toDoubleOrNull()
    // A comma is turned into a point before parsing, so "2,5" gives 2.5 and is kept. "0", "-1",
    // "abc" or a missing entry give null or a non-positive value, and that row is dropped.
    if (quantita == null || quantita <= 0) return@mapNotNull null
    // Price, discounts, VAT code and account class come straight from the order row; the user
    // cannot edit them on this screen.
    RigaRicevuta(
        rigaOrdineId = r.rigaId,
        articoloId = r.articoloId,
        descrizione = r.descrizione,
        quantita = quantita,
        unitaMisura = r.unitaMisura,
        variante = r.variante,
        lotto = lotti[r.rigaId]?.trim()?.ifBlank { null },
        scadenzaLotto = scadenze[r.rigaId]?.trim()?.ifBlank { null },
        prezzo = r.prezzo,
        sconto1 = r.sconto1,
        sconto2 = r.sconto2,
        sconto3 = r.sconto3,
        scontiAggiuntivi = r.scontiAggiuntivi,
        codiceIvaId = r.codiceIvaId,
        classePdcId = r.classePdcId,
        quantitaEtichette = listaCartoni(cartoni[r.rigaId].orEmpty()).takeIf { it.isNotEmpty() }
    )
}

// "2025-03-01" diventa "01/03/2025"; una data vuota resta vuota.
private fun dataBreve(data: String): String = data.take(10).split('-').reversed().joinToString("/")

/** Tocco sulla scheda del fornitore: lo sceglie, azzera i campi delle righe e ne carica gli ordini. */
internal class ToccoFornitore(
    private val f: FornitoreConOrdini,
    private val ambito: CoroutineScope,
    private val causaleId: MutableState<Int>,
    private val arrivate: SnapshotStateMap<Int, String>,
    private val lotti: SnapshotStateMap<Int, String>,
    private val scadenze: SnapshotStateMap<Int, String>,
    private val cartoni: SnapshotStateMap<Int, String>,
    private val occupato: MutableState<Boolean>,
    private val fornitore: MutableState<FornitoreConOrdini?>,
    private val ordini: MutableState<List<OrdineDaRicevere>>,
    private val errore: MutableState<String?>,
) : () -> Unit {
    // The supplier is set synchronously, so the screen switches to the row view at once; ordini
    // keeps its previous value until the load below replaces it.
    override fun invoke() {
        fornitore.value = f
        // Clearing the maps keeps values typed for another supplier's rows from carrying over.
        // After a registration it also empties the fields of the rows just sent.
        arrivate.clear()
        lotti.clear()
        scadenze.clear()
        cartoni.clear()
        ambito.launch {
            occupato.value = true
            // causaleId is read when the coroutine runs, so the orders match the causale selected
            // at that moment.
            when (val r = chiamaApi { caricaOrdiniDaRicevere(f, causaleId.value) }) {
                is Esito.Ok -> {
                    ordini.value = r.valore
                    errore.value = null
                }
                is Esito.Errore -> {
                    // On failure the orders are emptied, so the "Nessun ordine da ricevere" notice
                    // shows next to the error.
                    ordini.value = emptyList()
                    errore.value = r.messaggio
                }
            }
            occupato.value = false
        }
    }
}

/** Contenuto della scheda del fornitore: ragione sociale e ordini aperti. */
internal fun ContenutoSchedaFornitore(f: FornitoreConOrdini): @Composable ColumnScope.() -> Unit = {
    Column(Modifier.padding(14.dp)) {
        // The count uses the singular only for exactly 1 and the plural otherwise, including 0;
        // for example 1 order with no ordineDal gives "1 ordine aperto".
        Text(f.ragioneSociale, style = MaterialTheme.typography.titleMedium)
        // Per esempio "2 ordini aperti, dal 01/03/2025".
        Text(
            (if (f.ordini == 1) "1 ordine aperto" else "${f.ordini} ordini aperti") +
                f.ordineDal?.let { ", dal ${dataBreve(it)}" }.orEmpty(),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/**
 * Scrive il valore digitato nel campo della riga: la mappa è quella del campo (quantità arrivata,
 * lotto, scadenza o pesi dei cartoni), la chiave il rigaId.
 */
internal class ScriviCampoRiga(
    private val valori: SnapshotStateMap<Int, String>,
    private val riga: RigaDaRicevere,
) : (String) -> Unit {
    override fun invoke(testo: String) {
        // The text is stored as typed, without any check; parsing and trimming happen only in
        // righeArrivate when registering.
        valori[riga.rigaId] = testo
    }
}

/**
 * Tocco sulla riga: la riga aperta si chiude; un'altra si apre e, se non ha ancora una quantità,
 * propone come arrivato tutto il residuo. Una sola riga è aperta alla volta.
 */
internal class ToccoRigaDaRicevere(
    private val riga: RigaDaRicevere,
    private val arrivate: SnapshotStateMap<Int, String>,
    private val apertaId: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        // Tapping the open row closes it, and opening another row replaces apertaId, so at most
        // one row is expanded.
        if (apertaId.value == riga.rigaId) {
            apertaId.value = null
        } else {
            apertaId.value = riga.rigaId
            // The prefill happens only when the quantity is blank, so a quantity the user typed
            // survives closing and reopening the row. The residual is formatted by numero, the
            // same format shown on the card.
            if (arrivate[riga.rigaId].isNullOrBlank()) arrivate[riga.rigaId] = numero(riga.residuo)
        }
    }
}

/**
 * Riga dell'ordine: articolo, codice del fornitore e residuo. Aperta, mostra i campi di ciò che è
 * arrivato; lotto e scadenza solo per gli articoli a lotti.
 */
@Composable
internal fun RigaArrivata(
    r: RigaDaRicevere,
    espansa: Boolean,
    arrivata: String,
    onArrivataChange: (String) -> Unit,
    lotto: String,
    onLottoChange: (String) -> Unit,
    scadenza: String,
    onScadenzaChange: (String) -> Unit,
    cartoni: String,
    onCartoniChange: (String) -> Unit,
    onRicevi: () -> Unit,
) {
    // Verde quando c'è una quantità arrivata da registrare.
    CardStato(if (arrivata.isNotBlank()) StatoLavoro.Finito else StatoLavoro.DaFare, suClick = onRicevi) {
        Column(Modifier.fillMaxWidth().padding(14.dp)) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Column(Modifier.weight(1f).padding(end = 10.dp)) {
                    // The variant is appended after " · " only when it is non-blank, and a null
                    // article code shows as empty text.
                    Text(
                        "${r.articoloCodice.orEmpty()}${r.variante?.takeIf { it.isNotBlank() }?.let { " · $it" }.orEmpty()}",
                        style = MaterialTheme.typography.titleMedium.copy(fontFamily = FontFamily.Monospace)
                    )
                    Text(r.descrizione, style = MaterialTheme.typography.bodyMedium)
                    r.codiceArticoloFornitore?.takeIf { it.isNotBlank() }?.let {
                        Text(
                            "Codice del fornitore: $it",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                    // The collapsed card summarises the arrived quantity; once expanded, the input
                    // field shows it instead.
                    if (!espansa && arrivata.isNotBlank()) {
                        Text("Arrivati: $arrivata", color = verde, style = MaterialTheme.typography.bodyMedium)
                    }
                }
                Column(horizontalAlignment = Alignment.End) {
                    // On the right side the residual appears with its unit, and the ordered
                    // quantity appears below it.
                    Text(
                        "${numero(r.residuo)} ${r.unitaMisura.orEmpty()}",
                        style = MaterialTheme.typography.titleLarge
                    )
                    Text(
                        "di ${numero(r.ordinata)}",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
            if (espansa) {
                Column(
                    Modifier.fillMaxWidth().padding(top = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    OutlinedTextField(
                        value = arrivata, onValueChange = onArrivataChange,
                        label = { Text("Quantità arrivata") },
                        modifier = Modifier.fillMaxWidth().heightIn(min = altezzaTocco),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                        singleLine = true
                    )
                    // The lot and expiry fields also appear when the expiry is mandatory, even for
                    // articles that do not manage lots.
                    if (r.gestisceLotti || r.scadenzaObbligatoria) {
                        OutlinedTextField(
                            value = lotto, onValueChange = onLottoChange,
                            label = { Text("Lotto") },
                            modifier = Modifier.fillMaxWidth().heightIn(min = altezzaTocco),
                            singleLine = true
                        )
                        OutlinedTextField(
                            value = scadenza, onValueChange = onScadenzaChange,
                            label = { Text("Scadenza del lotto (aaaa-mm-gg)") },
                            supportingText = if (r.scadenzaObbligatoria) {
                                { Text("Obbligatoria per questo articolo") }
                            } else null,
                            modifier = Modifier.fillMaxWidth().heightIn(min = altezzaTocco),
                            singleLine = true
                        )
                    }
                    // Unlike the other fields this one is not single-line, so the user can enter
                    // one carton weight per line.
                    OutlinedTextField(
                        value = cartoni, onValueChange = onCartoniChange,
                        label = { Text("Peso netto di ogni cartone (uno per riga, facoltativo)") },
                        modifier = Modifier.fillMaxWidth().heightIn(min = altezzaTocco),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
                    )
                }
            }
        }
    }
}
