/*
 * A Compose screen for moving stock between shelves and warehouses: it loads a context of causali
 * and warehouses once, then turns each scanned code into a start shelf, an arrival shelf or a
 * pending row, and finally sends the pending rows as one movement document.
 * SchermataMovimentazione owns all the state; leggi and registra run their API calls in the
 * screen's coroutine scope and write the results back into that state, while errore and avviso
 * carry the messages shown. ScegliEsistenza is a dialog opened when a scanned item sits in several
 * places, and it hands the chosen place and quantity back through a callback that appends a row. A
 * warehouse must be chosen before scanning and a causale before registering; the helpers at the
 * end build labels and Italian-style numbers.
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
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import it.pribetra.newpro.terminale.dati.Esito
import it.pribetra.newpro.terminale.dati.chiamaApi
import it.pribetra.newpro.terminale.rete.CausaleMovimentazione
import it.pribetra.newpro.terminale.rete.ContestoMovimentazione
import it.pribetra.newpro.terminale.rete.Esistenza
import it.pribetra.newpro.terminale.rete.MagazzinoVoce
import it.pribetra.newpro.terminale.rete.RigaLetta
import it.pribetra.newpro.terminale.ui.Avviso
import it.pribetra.newpro.terminale.ui.Caricamento
import it.pribetra.newpro.terminale.ui.CampoLettura
import it.pribetra.newpro.terminale.ui.Intestazione
import it.pribetra.newpro.terminale.ui.ambra
import it.pribetra.newpro.terminale.ui.iconaFunzione
import it.pribetra.newpro.terminale.ui.verde

import kotlinx.coroutines.launch

/**
 * Movimentazione giacenze: leggo lo scaffale di partenza, l'articolo, lo scaffale di
 * arrivo; registro un documento di movimentazione.
 */
@Composable
fun SchermataMovimentazione(suIndietro: () -> Unit) {
    // Coroutines started from this scope are cancelled when the screen leaves the composition.
    val ambito = rememberCoroutineScope()

    // Null until the context load succeeds; while null both menus are empty and causale below is
    // null.
    var contesto by remember { mutableStateOf<ContestoMovimentazione?>(null) }
    var causaleId by remember { mutableStateOf<Int?>(null) }
    var magazzinoId by remember { mutableStateOf<Int?>(null) }
    // Set only from the causale or from the last use, never from a menu on this screen.
    var magazzinoDestId by remember { mutableStateOf<Int?>(null) }
    // A blank value means no shelf read yet; the first shelf read fills the start, and a later one
    // fills the arrival only when the causale has a destination.
    var ubicazionePartenza by remember { mutableStateOf("") }
    var ubicazioneArrivo by remember { mutableStateOf("") }
    // A snapshot list, so adding or removing a row recomposes both the row count header and the
    // list.
    val righe = remember { mutableStateListOf<RigaInCorso>() }
    var errore by remember { mutableStateOf<String?>(null) }
    var avviso by remember { mutableStateOf<String?>(null) }
    // True while a call runs; drives the spinner and is handed to the register button.
    var occupato by remember { mutableStateOf(false) }
    var menuCausali by remember { mutableStateOf(false) }
    var menuMagazzini by remember { mutableStateOf(false) }
    var scelta by remember { mutableStateOf<RigaLetta?>(null) } // più vie per un articolo

    // Recomputed on every recomposition; null before the context loads or when no causale has this
    // id, in which case shelf reads only ever fill the start.
    val causale = contesto?.causali?.firstOrNull { it.id == causaleId }

    // Runs once when the screen enters the composition. A saved last use wins only if its causale
    // still exists in the loaded list; otherwise the proposed causale, or the first one, is chosen
    // with its proposed warehouses.
    LaunchedEffect(Unit) {
        occupato = true
        when (val esito = chiamaApi { caricaContesto() }) {
            is Esito.Ok -> {
                val ctx = esito.valore
                contesto = ctx
                // Un giro già iniziato vale più del default: si riprende dove si era.
                val ultimo = ctx.ultimoUso
                if (ultimo != null && ctx.causali.any { c -> c.id == ultimo.causaleId }) {
                    causaleId = ultimo.causaleId
                    // With no warehouse in the last use the first warehouse is taken; the
                    // destination is copied as it is, even when null.
                    magazzinoId = ultimo.magazzinoId ?: ctx.magazzini.firstOrNull()?.id
                    magazzinoDestId = ultimo.magazzinoDestinazioneId
                    avviso = "Ripresi dall'ultimo giro: ${ultimo.causale}"
                    // The early return skips the reset at the end of the effect, so the flag must
                    // be cleared here or the spinner would stay on.
                    occupato = false
                    return@LaunchedEffect
                }
                // Example: causalePropostaId null and causali with ids 5 and 8 give causale 5,
                // then its magazzinoProposto, or the first warehouse when it proposes none.
                causaleId = ctx.causalePropostaId ?: ctx.causali.firstOrNull()?.id
                val c = ctx.causali.firstOrNull { it.id == causaleId }
                magazzinoId = c?.magazzinoProposto ?: ctx.magazzini.firstOrNull()?.id
                magazzinoDestId = c?.magazzinoDestinazioneProposto
            }
            is Esito.Errore -> errore = esito.messaggio
        }
        occupato = false
    }

    // Lettura di un codice (scaffale o articolo).
    fun leggi(codice: String) {
        // Copied into a local so the call uses the warehouse chosen at scan time, even if the chip
        // changes while it runs.
        val mag = magazzinoId
        if (mag == null) {
            errore = "Scegliere il magazzino di partenza."
            return
        }
        ambito.launch {
            occupato = true
            errore = null
            val esito = chiamaApi { leggiEsito(mag, codice) }
            // The busy flag is cleared before the reply is handled, so the branches below only set
            // results.
            occupato = false
            when (esito) {
                is Esito.Errore -> errore = esito.messaggio
                is Esito.Ok -> {
                    val lettura = esito.valore
                    val ubicazione = lettura.ubicazione
                    val riga = lettura.riga
                    // A reply carrying a shelf is treated as a shelf read even if it also carries
                    // a row; the row is looked at only otherwise.
                    if (!ubicazione.isNullOrBlank()) {
                        // Secondo scaffale letto = destinazione, se la causale la usa.
                        if (ubicazionePartenza.isNotBlank() && causale?.conDestinazione == true) {
                            ubicazioneArrivo = ubicazione
                            avviso = "Arrivo: $ubicazione"
                        } else {
                            // Otherwise the start is overwritten, so with a causale that has no
                            // destination a new shelf replaces the previous start instead of
                            // becoming an arrival.
                            ubicazionePartenza = ubicazione
                            avviso = "Partenza: $ubicazione"
                        }
                    } else if (riga != null) {
                        // Example: a row with lotto L7 and three places is added at once from the
                        // first place; a row without lotto and two places opens the choice dialog;
                        // zero or one place also adds directly.
                        if (!riga.lotto.isNullOrBlank() || riga.esistenze.size <= 1) {
                            // Lotto letto o una sola via: aggiungo subito dal posto dove si trova.
                            val esistenza = riga.esistenze.firstOrNull()
                            // The row's start is the first place's shelf, falling back to the
                            // shelf read earlier; if both are blank it becomes null. Rows keep the
                            // shelves they were given, so a shelf read later does not change rows
                            // already added.
                            val da = esistenza?.ubicazione?.takeIf { it.isNotBlank() }
                                ?: ubicazionePartenza
                            // A reported quantity of zero or less becomes 1.0, and giacenzaOrigine
                            // is kept as the available amount.
                            righe.add(
                                RigaInCorso(
                                    articoloId = riga.articoloId,
                                    articolo = riga.articolo,
                                    descrizione = riga.descrizione,
                                    quantita = if (riga.quantita > 0) riga.quantita else 1.0,
                                    unita = riga.unitaMisura,
                                    variante = riga.variante,
                                    lotto = riga.lotto,
                                    ubicazionePartenza = da.ifBlank { null },
                                    ubicazioneArrivo = ubicazioneArrivo.ifBlank { null },
                                    disponibile = riga.giacenzaOrigine,
                                ),
                            )
                            // The suffix is added only when comeTrovato contains LOTTO; otherwise
                            // the message is just the article and aggiunto.
                            avviso = "${riga.articolo}: aggiunto" +
                                if (riga.comeTrovato?.contains("LOTTO") == true) " (per lotto)" else ""
                        } else {
                            // Più scaffali: decide l'operatore, con le quantità davanti.
                            scelta = riga
                        }
                    } else {
                        // Neither shelf nor row: the text from the reply is shown when present,
                        // else the generic message.
                        errore = lettura.errore ?: "Codice non riconosciuto."
                    }
                }
            }
        }
    }

    fun registra() {
        // Both checks run before any call, so on failure nothing is sent and no rows are touched.
        val c = causaleId ?: run { errore = "Scegliere causale e magazzino."; return }
        val mag = magazzinoId ?: run { errore = "Scegliere causale e magazzino."; return }
        if (righe.isEmpty()) {
            errore = "Non c'è niente da spostare."
            return
        }
        ambito.launch {
            occupato = true
            errore = null
            // The rows on screen now are sent; only they go after a successful reply, so a row
            // read while the call runs stays for the next batch.
            val inviate = righe.toList()
            // The causale object goes along with its id; the destination warehouse may be null.
            val esito = chiamaApi {
                registraEsito(c, mag, causale, inviate, magazzinoDestId)
            }
            occupato = false
            when (esito) {
                is Esito.Errore -> errore = esito.messaggio
                is Esito.Ok -> {
                    // Example: numero 15 and avvisi a and b give "Registrato: documento 15 — a;
                    // b"; with numero null the trim drops the trailing space. The leading word is
                    // what makes the notice show in green.
                    avviso = "Registrato: documento ${esito.valore.numero ?: ""}".trim() +
                        esito.valore.avvisi?.takeIf { it.isNotEmpty() }?.joinToString("; ", " — ").orEmpty()
                    // Only the rows sent are cleared. Shelves, causale and magazzini stay for the
                    // next batch.
                    inviate.forEach { righe.remove(it) }
                    // scaffali e causale restano.
                }
            }
        }
    }

    // Un articolo trovato in più esistenze: l'operatore sceglie da quale spostare.
    scelta?.let { riga ->
        ScegliEsistenza(
            riga = riga,
            suAnnulla = { scelta = null },
            suConferma = { esistenza, qta ->
                righe.add(
                    RigaInCorso(
                        articoloId = riga.articoloId,
                        articolo = riga.articolo,
                        descrizione = riga.descrizione,
                        quantita = qta,
                        unita = riga.unitaMisura,
                        variante = riga.variante,
                        lotto = esistenza.lotto?.takeIf { it.isNotBlank() },
                        ubicazionePartenza = (esistenza.ubicazione?.takeIf { it.isNotBlank() }
                            ?: ubicazionePartenza).ifBlank { null },
                        ubicazioneArrivo = ubicazioneArrivo.ifBlank { null },
                        disponibile = esistenza.quantita,
                    ),
                )
                avviso = "${riga.articolo}: aggiunto"
                scelta = null
            },
        )
    }

    // Top to bottom: header with the back button, scan field, selection chips and messages, then a
    // scrolling list of rows ending with the register button.
    Column(Modifier.fillMaxSize()) {
        // Example: start A1 and arrival B2 give "da A1 · a B2"; with neither read the subtitle
        // falls back to "Sposta la merce".
        val sottotitolo = listOfNotNull(
            ubicazionePartenza.takeIf { it.isNotBlank() }?.let { "da $it" },
            ubicazioneArrivo.takeIf { it.isNotBlank() }?.let { "a $it" },
        ).joinToString(" · ").ifBlank { "Sposta la merce" }
        Intestazione(
            titolo = "Movimentazione",
            sottotitolo = sottotitolo,
            icona = iconaFunzione("movimentazione"),
        ) {
            IconButton(onClick = suIndietro) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Indietro")
            }
        }

        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Every code entered goes to leggi, which decides from the reply whether it was a
            // shelf or an item.
            CampoLettura(etichetta = "Leggi scaffale o articolo", suCodice = { leggi(it) })

            // Causale e magazzino: il magazzino è di partenza, da dove leggo il prodotto.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Column {
                    AssistChip(
                        onClick = { menuCausali = true },
                        label = { Text("Causale: ${causale?.descrizione?.take(16) ?: "—"}") },
                    )
                    DropdownMenu(menuCausali, { menuCausali = false }) {
                        // Choosing a causale keeps the current warehouse unless the causale
                        // proposes one, but always replaces the destination, clearing it when the
                        // causale proposes none.
                        contesto?.causali?.forEach { c ->
                            DropdownMenuItem(
                                text = { Text(causaleTesto(c)) },
                                onClick = {
                                    causaleId = c.id
                                    magazzinoId = c.magazzinoProposto ?: magazzinoId
                                    magazzinoDestId = c.magazzinoDestinazioneProposto
                                    menuCausali = false
                                },
                            )
                        }
                    }
                }
                Column {
                    AssistChip(
                        onClick = { menuMagazzini = true },
                        label = {
                            Text(
                                "Da: " + (contesto?.magazzini?.firstOrNull { it.id == magazzinoId }
                                    ?.descrizione?.take(14) ?: "—")
                            )
                        },
                    )
                    DropdownMenu(menuMagazzini, { menuMagazzini = false }) {
                        // This menu changes only the start warehouse; rows already added keep what
                        // they have.
                        contesto?.magazzini?.forEach { m ->
                            DropdownMenuItem(
                                text = { Text(magazzinoTesto(m)) },
                                onClick = { magazzinoId = m.id; menuMagazzini = false },
                            )
                        }
                    }
                }
            }

            Avviso(errore)
            // Errors and notices use separate slots, so both can show at once; a notice is green
            // only when it reports a registration, amber otherwise.
            Avviso(avviso, if (avviso?.startsWith("Registrato") == true) verde else ambra)
            Caricamento(occupato)
        }

        LazyColumn(
            Modifier.fillMaxSize().padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Header, rows and register button share one lazy list, so the button scrolls with the
            // rows.
            item { intestazioneRighe(righe) }
            // Items are identified by position only, and each card gets its index.
            itemsIndexed(righe) { index, riga ->
                rigaInCorsoItem(righe, riga, index)
            }
            item {
                PulsanteRegistra(
                    etichetta = "Registra movimentazione",
                    // Without rows the button still answers, with "Non c'è niente da spostare.".
                    enabled = causaleId != null && magazzinoId != null,
                    occupato = occupato,
                    suClick = ::registra,
                )
            }
        }
    }
}

/** "Da dove sposto?": ogni via con la quantità che contiene e lo scaffale. */
@Composable
private fun ScegliEsistenza(
    riga: RigaLetta,
    suAnnulla: () -> Unit,
    suConferma: (Esistenza, Double) -> Unit,
) {
    // Starts on the first place; with no places it is null and Aggiungi does nothing.
    var esistenza by remember { mutableStateOf(riga.esistenze.firstOrNull()) }
    // Prefilled with the scanned quantity when positive, else empty.
    var qta by remember { mutableStateOf(if (riga.quantita > 0) numeroIta(riga.quantita) else "") }
    // La quantità si può dare in entrambe le unità.
    var qtaAlt by remember { mutableStateOf("") }
    // How many main units make one alternative unit, as the label reads; zero or less hides the
    // second field and turns conversion off.
    val fattore = riga.fattoreAlternativa

    // On confirm only the main field is read, after turning a comma into a point; text that does
    // not parse, or a value of zero or less, adds nothing and leaves the dialog open.
    AlertDialog(
        onDismissRequest = suAnnulla,
        confirmButton = {
            TextButton(
                onClick = {
                    val e = esistenza ?: return@TextButton
                    val n = qta.replace(',', '.').toDoubleOrNull() ?: 0.0
                    if (n > 0) suConferma(e, n)
                },
            ) { Text("Aggiungi") }
        },
        dismissButton = {
            TextButton(onClick = suAnnulla) { Text("Annulla") }
        },
        title = { Text("${riga.articolo} — da dove?") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(riga.descrizione, style = MaterialTheme.typography.bodyMedium)
                riga.esistenze.forEach { e ->
                    Row(
                        Modifier.fillMaxWidth().clickable { esistenza = e }.padding(vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Both the radio and the whole row select the place; the selected place is
                        // found by equality.
                        RadioButton(esistenza == e, { esistenza = e })
                        Column(Modifier.weight(1f)) {
                            // A line reads like "A12 · lotto L7 · scade" followed by the first ten
                            // characters of the expiry; a blank shelf shows "senza scaffale".
                            val scaffale = e.ubicazione.takeIf { it.isNotBlank() } ?: "senza scaffale"
                            val lotto = e.lotto?.takeIf { it.isNotBlank() }?.let { "lotto $it" }
                            val scadenza = e.scadenzaLotto?.take(10)?.let { "scade $it" }
                            Text(
                                listOfNotNull(scaffale, lotto, scadenza).joinToString(" · "),
                                style = MaterialTheme.typography.bodyLarge,
                            )
                        }
                        Text(numeroIta(e.quantita), style = MaterialTheme.typography.titleMedium)
                    }
                }
                // Example with fattore 12: typing 24 here writes "2" into the alternative field;
                // text that does not parse clears it.
                OutlinedTextField(
                    value = qta,
                    onValueChange = { t ->
                        qta = t
                        val n = t.replace(',', '.').toDoubleOrNull()
                        qtaAlt = if (n != null && fattore > 0) numeroIta(n / fattore) else ""
                    },
                    label = { etichettaQuantita(riga) },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    modifier = Modifier.fillMaxWidth(),
                )
                // Seconda unità, solo se l'articolo ne ha una con il suo fattore.
                if (fattore > 0 && !riga.unitaAlternativa.isNullOrBlank()) {
                    // Typing 3 here sets the main field to "36"; text that does not parse leaves
                    // the main field as it was.
                    OutlinedTextField(
                        value = qtaAlt,
                        onValueChange = { t ->
                            qtaAlt = t
                            val n = t.replace(',', '.').toDoubleOrNull()
                            qta = if (n != null && fattore > 0) numeroIta(n * fattore) else qta
                        },
                        label = { etichettaAlternativa(riga, fattore) },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        },
    )
}

/** Quante righe ci sono da spostare. */
@Composable
private fun intestazioneRighe(righe: List<RigaInCorso>) {
    // Counts every row still pending.
    Text("Righe da spostare: ${righe.size}", style = MaterialTheme.typography.titleSmall)
}

/** Una riga in corso, nella sua scheda, con il tasto per toglierla. */
@Composable
private fun rigaInCorsoItem(righe: SnapshotStateList<RigaInCorso>, riga: RigaInCorso, indice: Int) {
    // Passes the shared list and the row's index, with the row itself, to
    // RigaMovimentazioneContenuto.
    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(10.dp)) {
        RigaMovimentazioneContenuto(riga, indice, righe)
    }
}

// "Trasferimento → destinazione" per le causali che spostano anche in un altro magazzino.
private fun causaleTesto(c: CausaleMovimentazione): String =
    c.descrizione + if (c.conDestinazione) " → destinazione" else ""

/**
 * Example: id 3 and description Centrale give "3 · Centrale".
 */
private fun magazzinoTesto(m: MagazzinoVoce): String = "${m.id} · ${m.descrizione}"

@Composable
private fun etichettaQuantita(riga: RigaLetta) {
    // With a null or blank unit the label is just "Quantità".
    Text("Quantità" + (riga.unitaMisura?.takeIf { it.isNotBlank() }?.let { " in $it" } ?: ""))
}

// Per esempio "Quantità in CT (1 CT = 12 PZ)".
@Composable
private fun etichettaAlternativa(riga: RigaLetta, fattore: Double) {
    // A null unitaMisura leaves nothing after the factor.
    Text("Quantità in ${riga.unitaAlternativa} (1 ${riga.unitaAlternativa} = ${numeroIta(fattore)} ${riga.unitaMisura.orEmpty()})")
}

/** Numero all'italiana: al massimo tre decimali, senza zeri finali, virgola come separatore. */
internal fun numeroIta(v: Double): String {
    // Rounds to three decimals: 1.23456 becomes 1.235 and 2.0004 becomes 2.0.
    val arrotondato = Math.round(v * 1000.0) / 1000.0
    // Whole numbers print without a decimal part, so 2.0 gives "2".
    val testo = if (arrotondato == Math.floor(arrotondato)) {
        arrotondato.toLong().toString()
    } else {
        // String.format follows the default locale and may already use a comma; the zero trimming
        // works either way, and the final replace turns a point into a comma, so 2.5 ends as
        // "2,5".
        String.format("%.3f", arrotondato).trimEnd('0').trimEnd('.')
    }
    return testo.replace('.', ',')
}
