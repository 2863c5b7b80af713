/*
 * Provides the screen for recording finished production against a production order, plus helpers
 * that split a produced quantity into per-carton weights. SchermataVersamento holds all screen
 * state in MutableState objects. It loads the context once, then reloads the order queue whenever
 * the selected causale changes. It shows the orders and passes values and callbacks down to
 * RigaProdotto, one per row. The row's button calls registra, which validates the quantity and
 * labels and then calls the server. After a successful call, registra clears the shared fields and
 * reloads the queue through caricaCoda.
 */
package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import it.pribetra.newpro.terminale.dati.Esito
import it.pribetra.newpro.terminale.dati.StatoApp
import it.pribetra.newpro.terminale.dati.chiamaApi
import it.pribetra.newpro.terminale.rete.ContestoVersamento
import it.pribetra.newpro.terminale.rete.OrdineDaVersare
import it.pribetra.newpro.terminale.rete.RigaDaVersare
import it.pribetra.newpro.terminale.ui.Avviso
import it.pribetra.newpro.terminale.ui.Caricamento
import it.pribetra.newpro.terminale.ui.CampoLettura
import it.pribetra.newpro.terminale.ui.Intestazione
import it.pribetra.newpro.terminale.ui.altezzaTocco
import it.pribetra.newpro.terminale.ui.iconaFunzione
import it.pribetra.newpro.terminale.ui.verde
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * Versamento della produzione: si legge l'ordine, si apre la riga e si
 * versa la quantità prodotta, con i consumi dei componenti e le etichette.
 */
@Composable
fun SchermataVersamento(suIndietro: () -> Unit) {
    // Scope tied to this composition; registra launches the registration and the reload after
    // success in it, so both are cancelled when the screen leaves composition.
    val ambito = rememberCoroutineScope()
    var contesto by remember { mutableStateOf<ContestoVersamento?>(null) }
    // Each value is kept both as a MutableState object and as a delegated var: the screen reads
    // and writes through the var, while caricaCoda and registra receive the objects and write into
    // the same state.
    val statoCausale = remember { mutableStateOf<Int?>(null) }
    var causaleId by statoCausale
    val statoOrdini = remember { mutableStateOf<List<OrdineDaVersare>>(emptyList()) }
    var ordini by statoOrdini
    // A single id compared with documentoId, so at most one order is expanded at a time.
    var apertoId by remember { mutableStateOf<Int?>(null) }
    val statoRigaAperta = remember { mutableStateOf<Int?>(null) }
    // Same for rows: one open row across all orders, compared with rigaId.
    var rigaApertaId by statoRigaAperta

    // Campi del versamento, tenuti qui e non nella riga.
    val statoQuantita = remember { mutableStateOf("") }
    var quantita by statoQuantita
    val statoLotto = remember { mutableStateOf("") }
    var lotto by statoLotto
    val statoSaldo = remember { mutableStateOf(false) }
    var saldo by statoSaldo
    // Consumo effettivo dei componenti, per riga: parte dal proporzionale
    // e si può correggere.
    val statoConsumi = remember { mutableStateOf<Map<Int, String>>(emptyMap()) }
    // Keyed by the component's rigaId; a component with no entry shows its proportional proposal
    // instead.
    var consumi by statoConsumi
    val statoEtichette = remember { mutableStateOf("") }
    var etichette by statoEtichette
    val statoErrore = remember { mutableStateOf<String?>(null) }
    var errore by statoErrore
    val statoAvviso = remember { mutableStateOf<String?>(null) }
    var avviso by statoAvviso
    val statoOccupato = remember { mutableStateOf(false) }
    // Busy flag shared by the context load, the queue load and the registration; it drives the
    // spinner, hides the empty-queue message and makes registra ignore taps.
    var occupato by statoOccupato

    // Runs once; choosing the first causale changes causaleId and so starts the queue effect
    // below. With no causali configured, causaleId stays null, no queue is requested and the empty
    // message explains why.
    LaunchedEffect(Unit) {
        occupato = true
        when (val r = chiamaApi { richiestaContestoVersamento() }) {
            is Esito.Ok -> {
                contesto = r.valore
                causaleId = r.valore.causali.firstOrNull()?.id
            }
            is Esito.Errore -> errore = r.messaggio
        }
        occupato = false
    }

    // Runs again whenever the selected causale changes, reloading its queue; in the effect's scope,
    // so a change cancels the load still running for the previous causale.
    LaunchedEffect(causaleId) {
        // Null before the context arrives or when there are no causali; no request is made then.
        causaleId ?: return@LaunchedEffect
        caricaCoda(this, statoCausale, statoOccupato, statoOrdini, statoErrore)
    }

    Column(Modifier.fillMaxSize()) {
        Intestazione(
            "Versamento",
            StatoApp.terminale?.let { "Terminale $it" } ?: "Prodotto finito",
            iconaFunzione("versamento")
        ) {
            IconButton(onClick = suIndietro) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Indietro") }
        }

        Column(
            Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Scanner callback. For a scan such as "OP 00123", soloCifre is "00123", and an order
            // whose numero contains "00123" matches, as does any order whose numero appears whole
            // in the scanned text.
            CampoLettura(etichetta = "Leggi l'ordine di produzione") { codice ->
                val soloCifre = codice.filter { it.isDigit() }
                // Only the loaded queue of the current causale is searched; among several matches the
                // closest number wins (pesoNumero), then queue order.
                val trovato = ordini.filter { o ->
                    codice.contains(o.numero) ||
                        (soloCifre.isNotEmpty() && o.numero.contains(soloCifre))
                }.maxByOrNull { o -> pesoNumero(o.numero, codice, soloCifre) }
                // Only expands the matched order in the list below; no row is opened and the field
                // values are left as they are.
                if (trovato != null) apertoId = trovato.documentoId
                else errore = "Nessun ordine in coda per «$codice»."
            }
            // The chips appear only when there are at least two causali; with one, it is already
            // selected by the initial load.
            contesto?.causali?.takeIf { it.size > 1 }?.let { causali ->
                Row(
                    Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    for (c in causali) {
                        // Changing causaleId restarts the queue effect; apertoId is cleared
                        // because the expanded order belongs to the previous causale's queue.
                        FilterChip(
                            selected = causaleId == c.id,
                            onClick = { causaleId = c.id; apertoId = null },
                            label = { Text(c.descrizione) }
                        )
                    }
                }
            }
            Avviso(errore)
            Avviso(avviso, verde)
            Caricamento(occupato)
            // Shown only once the context has loaded and no load is running, so the message does
            // not flash while the queue is still arriving.
            if (!occupato && ordini.isEmpty() && contesto != null) {
                // contesto is a delegated var, so the check above does not smart-cast it; the !!
                // re-reads the value just tested.
                val c = contesto!!
                Avviso(
                    if (c.causali.isEmpty()) "Nessuna causale di versamento configurata."
                    else "Nessun ordine da versare.",
                    MaterialTheme.colorScheme.secondary
                )
            }
        }

        LazyColumn(
            Modifier.fillMaxSize().padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            items(ordini) { ordine ->
                val aperto = apertoId == ordine.documentoId
                Column(Modifier.fillMaxWidth()) {
                    Text(
                        ordine.numero,
                        style = MaterialTheme.typography.titleMedium,
                        modifier = Modifier.fillMaxWidth().clickable {
                            // Tapping the title of the open order collapses it; tapping another
                            // order moves the expansion there.
                            apertoId = if (aperto) null else ordine.documentoId
                        }
                    )
                    if (aperto) {
                        // Rows are composed only for the expanded order; they all receive the same
                        // quantity, lot, saldo, consumption and label values, which belong to
                        // whichever row is open.
                        for (riga in ordine.righe) {
                            // suConsumo adds or replaces the entry for one component id. suVersa
                            // hands registra the state objects together with this order and row,
                            // so the button registers the row it sits in.
                            RigaProdotto(
                                riga = riga,
                                aperta = rigaApertaId == riga.rigaId,
                                quantita = quantita,
                                suQuantita = { quantita = it },
                                lotto = lotto,
                                suLotto = { lotto = it },
                                saldo = saldo,
                                suSaldo = { saldo = it },
                                consumi = consumi,
                                suConsumo = { id, testo -> consumi = consumi + (id to testo) },
                                etichette = etichette,
                                suEtichette = { etichette = it },
                                suApri = {
                                    rigaApertaId = if (rigaApertaId == riga.rigaId) null else riga.rigaId
                                },
                                suVersa = {
                                    registra(
                                        ambito, statoCausale, statoQuantita, statoErrore, statoEtichette, statoOccupato,
                                        statoLotto, statoSaldo, statoConsumi, statoAvviso, statoRigaAperta, statoOrdini,
                                        ordine, riga
                                    )
                                }
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Launches one queue load in the given scope. From the causale effect it gets that effect's scope,
 * so a newer causale cancels it. From registra it gets the screen scope.
 */
private fun caricaCoda(
    ambito: CoroutineScope,
    statoCausale: MutableState<Int?>,
    statoOccupato: MutableState<Boolean>,
    statoOrdini: MutableState<List<OrdineDaVersare>>,
    statoErrore: MutableState<String?>
) {
    val causaleId by statoCausale
    var occupato by statoOccupato
    var ordini by statoOrdini
    var errore by statoErrore
    // The causale is read when the function is called, not when the coroutine runs; with none
    // selected nothing is launched.
    val c = causaleId ?: return
    ambito.launch {
        occupato = true
        when (val r = chiamaApi { richiestaCodaVersamento(c) }) {
            is Esito.Ok -> {
                // A successful load replaces the whole list and clears any earlier error message.
                ordini = r.valore
                errore = null
            }
            is Esito.Errore -> {
                // On failure the list is emptied, so orders from an earlier load are not left on
                // screen next to the error.
                ordini = emptyList()
                errore = r.messaggio
            }
        }
        occupato = false
    }
}

// Controlla quantità ed etichette, registra il versamento e ricarica la coda.
// Riceve gli stati della schermata, così il pulsante di ogni riga registra la sua.
internal fun registra(
    ambito: CoroutineScope,
    statoCausale: MutableState<Int?>,
    statoQuantita: MutableState<String>,
    statoErrore: MutableState<String?>,
    statoEtichette: MutableState<String>,
    statoOccupato: MutableState<Boolean>,
    statoLotto: MutableState<String>,
    statoSaldo: MutableState<Boolean>,
    statoConsumi: MutableState<Map<Int, String>>,
    statoAvviso: MutableState<String?>,
    statoRigaAperta: MutableState<Int?>,
    statoOrdini: MutableState<List<OrdineDaVersare>>,
    ordine: OrdineDaVersare,
    riga: RigaDaVersare
) {
    val causaleId by statoCausale
    var quantita by statoQuantita
    var errore by statoErrore
    var etichette by statoEtichette
    var occupato by statoOccupato
    var lotto by statoLotto
    var saldo by statoSaldo
    var consumi by statoConsumi
    var avviso by statoAvviso
    var rigaApertaId by statoRigaAperta
    // With no causale selected, the tap is ignored without a message.
    val c = causaleId ?: return
    // A second tap while the registration (or the queue) is still loading is ignored, so the same
    // quantity is never versed twice.
    if (occupato) return
    // The comma is accepted as the decimal mark: "2,5" becomes 2.5. Empty or non-numeric text
    // gives null and is rejected below, as are zero and negatives.
    val qta = quantita.replace(',', '.').toDoubleOrNull()
    if (qta == null || qta <= 0) {
        errore = "Indicare la quantità prodotta."; return
    }
    val cartoni = listaCartoni(etichette)
    // The label check applies only when at least one weight parses. For example, 3,333 + 3,333 +
    // 3,334 against 10 has a difference near 0, within the 0.0005 tolerance. A sum of 9.9 against
    // 10 stops here with a message.
    if (cartoni.isNotEmpty() && abs(cartoni.sum() - qta) > 0.0005) {
        errore = "Le etichette sommano ${numero(cartoni.sum())} ma si versano ${numero(qta)}."
        return
    }
    // Set before launching, so a second tap that arrives before the coroutine starts already finds
    // the flag raised.
    occupato = true
    ambito.launch {
        // Clears the previous message only once the request is really going out, not when
        // validation fails.
        errore = null
        // Lot, saldo and consumption are passed as state objects, not as values, and are read
        // inside the call.
        val r = chiamaApi {
            registraEsitoVersamento(
                c, ordine, riga, qta, cartoni, statoLotto, statoSaldo, statoConsumi
            )
        }
        occupato = false
        when (r) {
            is Esito.Ok -> {
                // With numero "C12" and avvisi ["a", "b"] this gives "Versato: carico C12 — a; b".
                // A null numero leaves "Versato: carico" after trim, and with no avvisi nothing is
                // appended.
                avviso = "Versato: carico ${r.valore.numero.orEmpty()}".trim() +
                    r.valore.avvisi?.takeIf { it.isNotEmpty() }?.joinToString("; ", prefix = " — ")
                        .orEmpty()
                // Closing the row and clearing every shared field keeps the next row from starting
                // with this row's quantity, lot, consumption or labels.
                rigaApertaId = null
                quantita = ""
                lotto = ""
                saldo = false
                consumi = emptyMap()
                etichette = ""
                // Reloads the queue in the screen scope so residual quantities and completed rows
                // reflect what was just recorded.
                caricaCoda(ambito, statoCausale, statoOccupato, statoOrdini, statoErrore)
            }
            is Esito.Errore -> errore = r.messaggio
        }
    }
}

/**
 * Draws one order row: a header with article, description and residual over ordered quantity. When
 * open, it adds quantity, lot, component consumption, label and saldo inputs and the register
 * button. It holds no data of its own except the label count; every value comes from the screen
 * and every change goes back through a callback.
 */
@Composable
internal fun RigaProdotto(
    riga: RigaDaVersare,
    aperta: Boolean,
    quantita: String,
    suQuantita: (String) -> Unit,
    lotto: String,
    suLotto: (String) -> Unit,
    saldo: Boolean,
    suSaldo: (Boolean) -> Unit,
    consumi: Map<Int, String>,
    suConsumo: (Int, String) -> Unit,
    etichette: String,
    suEtichette: (String) -> Unit,
    suApri: () -> Unit,
    suVersa: () -> Unit
) {
    // The click to open or close covers the whole row block, so the header tap calls suApri.
    Column(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = suApri)
            .padding(top = 12.dp)
    ) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Column(Modifier.weight(1f).padding(end = 10.dp)) {
                // Code plus variant when present, for example "ABC123 · 02"; a blank or null
                // variant shows the code alone.
                Text(
                    "${riga.articoloCodice.orEmpty()}${riga.variante?.takeIf { it.isNotBlank() }?.let { " · $it" }.orEmpty()}",
                    style = MaterialTheme.typography.titleMedium.copy(fontFamily = FontFamily.Monospace)
                )
                Text(riga.descrizione, style = MaterialTheme.typography.bodyMedium)
                // The component count is a hint for closed rows only; when open, the individual
                // components appear below.
                if (riga.componenti.isNotEmpty() && !aperta) {
                    Text(
                        "${riga.componenti.size} componenti scalati in proporzione",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
            Column(horizontalAlignment = Alignment.End) {
                // Residual quantity with its unit, over the ordered quantity.
                Text(
                    "${numero(riga.residuo)} ${riga.unitaMisura.orEmpty()}",
                    style = MaterialTheme.typography.titleLarge
                )
                Text(
                    "di ${numero(riga.ordinata)}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }

        if (aperta) {
            Column(
                Modifier.fillMaxWidth().padding(top = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Kept as text so a comma can be typed; it is parsed here for the proposals and
                // again in registra.
                OutlinedTextField(
                    value = quantita, onValueChange = suQuantita,
                    label = { Text("Quantità prodotta (può essere parziale)") },
                    modifier = Modifier.fillMaxWidth().heightIn(min = altezzaTocco),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true
                )
                OutlinedTextField(
                    value = lotto, onValueChange = suLotto,
                    label = { Text("Lotto (facoltativo)") },
                    modifier = Modifier.fillMaxWidth().heightIn(min = altezzaTocco),
                    singleLine = true
                )

                // Consumo dei componenti proposto in proporzione alla quantità
                // versata, arrotondato a sei decimali.
                val versata = quantita.replace(',', '.').toDoubleOrNull() ?: 0.0
                // Proposals need a parsable quantity above zero; until then no component fields
                // are shown.
                if (riga.componenti.isNotEmpty() && versata > 0) {
                    Text(
                        "Componenti da scaricare — si correggono se ne è stato consumato di più o di meno:",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium
                    )
                    for (c in riga.componenti) {
                        // Scales the component's residual by the share of the row residual being
                        // produced: residual 4, quantity 5, row residual 10 gives 2.0. A row
                        // residual of zero or less gives 0 instead of dividing by it.
                        val proposta =
                            if (riga.residuo > 0) Math.round(c.residuo * versata / riga.residuo * 1e6) / 1e6 else 0.0
                        // Until the user edits a component, its text follows the proposal and
                        // changes with the quantity; once edited, the typed text stays.
                        val testo = consumi[c.rigaId] ?: numero(proposta)
                        val impostato = testo.replace(',', '.').toDoubleOrNull() ?: 0.0
                        // Going above the expected residual only marks the field and shows the
                        // excess; registra does not block it.
                        val sopra = impostato > c.residuo
                        OutlinedTextField(
                            value = testo,
                            onValueChange = { suConsumo(c.rigaId, it) },
                            label = {
                                Text(
                                    "${c.articoloCodice ?: c.descrizione} · previsti ${numero(c.residuo)}${
                                        c.unitaMisura?.let { " $it" }.orEmpty()
                                    }"
                                )
                            },
                            supportingText = if (sopra) {
                                { Text("più del previsto: +${numero(impostato - c.residuo)}") }
                            } else null,
                            isError = sopra,
                            modifier = Modifier.fillMaxWidth().heightIn(min = altezzaTocco),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                            singleLine = true
                        )
                    }
                }

                // Digitando quante etichette si stampano, la quantità prodotta
                // si ripartisce tra i cartoni.
                val prodotta = quantita.replace(',', '.').toDoubleOrNull() ?: 0.0
                // Lives inside the open branch and is keyed by rigaId, so the count starts empty
                // each time a row is opened or a different row takes this place.
                var quanti by remember(riga.rigaId) { mutableStateOf("") }
                // Only digits are kept: typing "3" with quantity 10 fills the weights with
                // "3,333\n3,334\n3,334"-style output from ripartisciCartoni. Zero or empty clears
                // them. The split uses the quantity typed at that moment, so changing it later
                // leaves the weights unchanged until the count is retyped.
                OutlinedTextField(
                    value = quanti,
                    onValueChange = { v ->
                        val puliti = v.filter { it.isDigit() }
                        quanti = puliti
                        val n = puliti.toIntOrNull() ?: 0
                        suEtichette(if (n <= 0) "" else ripartisciCartoni(prodotta, n))
                    },
                    label = { Text("Quante etichette si stampano?") },
                    supportingText = { Text("La quantità prodotta si ripartisce tra le etichette") },
                    modifier = Modifier.fillMaxWidth().heightIn(min = altezzaTocco),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true
                )

                // Un peso netto per cartone; la somma deve pareggiare la
                // quantità versata.
                if (etichette.isNotBlank()) {
                    // Weights are reparsed on every composition. The 0.0005 tolerance matches the
                    // one registra applies, so a green result here passes that check.
                    val cartoni = listaCartoni(etichette)
                    val somma = cartoni.sum()
                    val pareggia = abs(somma - prodotta) <= 0.0005
                    // Not single-line, since each carton weight sits on its own line; edits go
                    // straight to the shared label text.
                    OutlinedTextField(
                        value = etichette, onValueChange = suEtichette,
                        label = { Text("Peso netto di ogni cartone (uno per riga)") },
                        supportingText = {
                            val msg = if (pareggia) "Somma ${numero(somma)}: pareggia."
                            else "Somma ${numero(somma)} su ${numero(prodotta)} versati: NON pareggia."
                            Text(
                                msg,
                                color = if (pareggia) verde else MaterialTheme.colorScheme.error
                            )
                        },
                        isError = !pareggia,
                        modifier = Modifier.fillMaxWidth().heightIn(min = altezzaTocco),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
                    )
                }

                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The saldo flag is sent with the registration and cleared after success.
                    Checkbox(checked = saldo, onCheckedChange = suSaldo)
                    Text("Chiudi la riga a saldo (di questo non arriverà altro)")
                }
                // Validation happens only in registra; the button stays enabled whatever the
                // fields contain.
                Button(
                    onClick = suVersa,
                    modifier = Modifier.fillMaxWidth().heightIn(min = altezzaTocco)
                ) { Text("Versa questa quantità") }
            }
        }
    }
}

/**
 * Pesi dei cartoni, uno per riga; la virgola vale come punto decimale e le righe vuote o non
 * numeriche si saltano. Per esempio "2,5\n2,5" dà [2.5, 2.5].
 */
internal fun listaCartoni(testo: String): List<Double> =
    testo.lines().mapNotNull { it.trim().replace(',', '.').toDoubleOrNull() }

/**
 * Ripartisce la quantità fra [quanti] cartoni, un peso per riga: tutti uguali, arrotondati per
 * difetto a tre decimali, e l'ultimo col resto, così la somma pareggia. Per esempio 10 su 3 dà
 * "3,333\n3,333\n3,334".
 */
internal fun ripartisciCartoni(quantita: Double, quanti: Int): String {
    // Il millesimo di tolleranza evita che 2,3 diventi 2,299 per l'arrotondamento binario.
    val uno = kotlin.math.floor(quantita / quanti * 1000 + 1e-6) / 1000
    // The first quanti−1 cartons get the rounded-down share and the last takes the remainder. With
    // quanti 1, the list holds just the quantity. The caller passes only n ≥ 1, so List never
    // receives a negative size.
    return (List(quanti - 1) { uno } + (quantita - uno * (quanti - 1))).joinToString("\n") { numero(it) }
}
