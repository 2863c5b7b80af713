/*
 * Drives the counting screen for one count document. It loads the detail from the HTTP API and
 * lets the operator scan a code, which either opens a row or reports goods found out of place. It
 * posts each counted quantity and reloads the detail after every successful post. The states are
 * created once in SchermataConteggio and passed to the helper functions and classes below, which
 * write results, error messages and the busy flag back into them. Network calls go through
 * chiamaApi, whose Esito result either lands in a state or becomes the error message. Once the
 * detail reports read-only, the scan field is hidden, rows ignore taps, and any open row or
 * out-of-place card is closed.
 */
package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import it.pribetra.newpro.terminale.dati.Esito
import it.pribetra.newpro.terminale.dati.chiamaApi
import it.pribetra.newpro.terminale.rete.AnteprimaRettifica
import it.pribetra.newpro.terminale.rete.ClientHttp
import it.pribetra.newpro.terminale.rete.ContaReq
import it.pribetra.newpro.terminale.rete.DettaglioConteggio
import it.pribetra.newpro.terminale.rete.RigaConteggio
import it.pribetra.newpro.terminale.ui.Avviso
import it.pribetra.newpro.terminale.ui.CampoLettura
import it.pribetra.newpro.terminale.ui.Caricamento
import it.pribetra.newpro.terminale.ui.Intestazione
import it.pribetra.newpro.terminale.ui.altezzaTocco
import it.pribetra.newpro.terminale.ui.ambra
import it.pribetra.newpro.terminale.ui.iconaFunzione

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Un conteggio: le righe da contare, la lettura che trova la riga, la merce trovata fuori posto,
 * l'anteprima della rettifica e la rettifica. Dopo la rettifica il conteggio è in sola consultazione.
 */
@Composable
fun SchermataConteggio(documentoId: Int, suIndietro: () -> Unit) {
    // Every helper below launches into this scope, which lasts while the screen is in composition.
    val ambito = rememberCoroutineScope()
    val dettaglio = remember { mutableStateOf<DettaglioConteggio?>(null) }
    // Holds the id of the single open row, or null. The contata text below belongs to that row, so
    // opening another row replaces it.
    val apertaId = remember { mutableStateOf<Int?>(null) }
    val contata = remember { mutableStateOf("") }
    val errore = remember { mutableStateOf<String?>(null) }
    val avviso = remember { mutableStateOf<String?>(null) }
    val occupato = remember { mutableStateOf(false) }
    // Set by the preview request and read by the preview card at the end of the list;
    // mancantiAZero is handed only to that card.
    val anteprima = remember { mutableStateOf<AnteprimaRettifica?>(null) }
    val mancantiAZero = remember { mutableStateOf(false) }
    // Merce trovata fuori posto: il codice letto che non è fra le righe, con ubicazione, lotto e quantità.
    val fuoriPosto = remember { mutableStateOf<String?>(null) }
    // Fields of the out-of-place card. Annulla leaves their text in place; only a successful add
    // clears them.
    val ubicazione = remember { mutableStateOf("") }
    val lotto = remember { mutableStateOf("") }
    val quantita = remember { mutableStateOf("") }

    // The load is launched in the remembered scope rather than the effect's own, so a running load
    // is not cancelled when documentoId changes.
    LaunchedEffect(documentoId) { carica(ambito, occupato, documentoId, dettaglio, errore) }

    val d = dettaglio.value
    // In sola consultazione non resta aperto niente.
    LaunchedEffect(d?.soloConsultazione) {
        if (d?.soloConsultazione == true) {
            apertaId.value = null
            fuoriPosto.value = null
        }
    }
    Column(modifier = Modifier.fillMaxSize()) {
        // The title falls back from area to magazzino to the fixed text. The subtitle joins the
        // non-null parts: a null magazzino with documento 42 gives the first ten characters of
        // data, then " · rettifica 42".
        Intestazione(
            d?.let { it.area ?: it.magazzino } ?: "Conteggio",
            d?.let { listOfNotNull(it.magazzino, it.data.take(10), it.documento?.let { n -> "rettifica $n" }).joinToString(" · ") },
            iconaFunzione("inventario"),
        ) { IconButton(onClick = suIndietro) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Indietro") } }

        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            if (d != null && !d.soloConsultazione) {
                // Each scanned code is matched against the snapshot d, that is, against the rows
                // as last loaded.
                CampoLettura("Leggi l'articolo") { codice -> leggi(d, codice, apertaId, contata, errore, fuoriPosto) }
            }
            Avviso(errore.value)
            Avviso(avviso.value, ambra)
            Caricamento(occupato.value)
            if (d != null && d.soloConsultazione) {
                Avviso("Conteggio in sola consultazione.", MaterialTheme.colorScheme.secondary)
            }
        }

        if (d != null) {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                item {
                    // Counts the rows whose contata is non-null; 3 counted rows out of 10 show
                    // "Righe contate: 3 di 10".
                    Text("Righe contate: ${d.righe.count { it.contata != null }} di ${d.righe.size}", style = MaterialTheme.typography.titleSmall)
                }
                // The out-of-place card sits above the rows and exists only while fuoriPosto holds
                // a scanned code that matched no row.
                fuoriPosto.value?.let { codice ->
                    item {
                        Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)) {
                            Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                Text("Merce trovata fuori posto: $codice", style = MaterialTheme.typography.titleMedium)
                                OutlinedTextField(value = ubicazione.value, onValueChange = { ubicazione.value = it }, label = { Text("Ubicazione") }, modifier = Modifier.fillMaxWidth().heightIn(min = altezzaTocco), singleLine = true)
                                OutlinedTextField(value = lotto.value, onValueChange = { lotto.value = it }, label = { Text("Lotto") }, modifier = Modifier.fillMaxWidth().heightIn(min = altezzaTocco), singleLine = true)
                                // Typing is filtered to digits, comma and dot, so "1,5 kg" becomes
                                // "1,5". Whether the text is a valid number is checked only when
                                // Aggiungi is pressed.
                                OutlinedTextField(value = quantita.value, onValueChange = { quantita.value = filtraQuantita(it) }, label = { Text("Quantità") }, modifier = Modifier.fillMaxWidth().heightIn(min = altezzaTocco), singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
                                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                                    Button(
                                        onClick = { aggiungi(ambito, documentoId, codice, ubicazione, lotto, quantita, fuoriPosto, occupato, errore, avviso, dettaglio) },
                                        enabled = !occupato.value,
                                        modifier = Modifier.weight(1f).heightIn(min = altezzaTocco),
                                    ) { Text("Aggiungi") }
                                    // Annulla only hides the card; ubicazione, lotto and quantita
                                    // keep what was typed.
                                    OutlinedButton(onClick = { fuoriPosto.value = null }, modifier = Modifier.heightIn(min = altezzaTocco)) { Text("Annulla") }
                                }
                            }
                        }
                    }
                }
                // In read-only mode the cards ignore taps. Otherwise a tap opens the row,
                // prefilled with its counted quantity.
                items(d.righe) { riga ->
                    Card(
                        modifier = Modifier.fillMaxWidth().clickable(enabled = !d.soloConsultazione) { apri(riga, apertaId, contata) },
                        shape = RoundedCornerShape(12.dp),
                    ) {
                        with(RigaConteggioContenuto(riga, apertaId, ambito, documentoId, contata, errore, occupato, avviso, dettaglio)) { Contenuto() }
                    }
                }
                item { PulsanteRettificaItem(d, ambito, documentoId, occupato, anteprima, errore)(this) }
                // The preview card comes after the rows and the button, and shows only while
                // anteprima is non-null.
                anteprima.value?.let { rettifica ->
                    item {
                        Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)) {
                            ColonnaConteggio(rettifica, ambito, documentoId, mancantiAZero, occupato, avviso, anteprima, dettaglio, errore)
                        }
                    }
                }
            }
        }
    }
}

/** Carica il conteggio. */
internal fun carica(
    ambito: CoroutineScope,
    occupato: MutableState<Boolean>,
    conteggioId: Int,
    dettaglio: MutableState<DettaglioConteggio?>,
    errore: MutableState<String?>,
) = ambito.launch {
    // The busy flag covers only this request. Success does not clear errore, so callers that want
    // a fresh message clear it first, as conta does.
    occupato.value = true
    when (val esito = chiamaApi { ClientHttp.api().conteggio(conteggioId) }) {
        is Esito.Ok -> dettaglio.value = esito.valore
        is Esito.Errore -> errore.value = esito.messaggio
    }
    occupato.value = false
}

/** Apre la riga per scriverne la quantità contata, partendo da quella già contata. */
private fun apri(riga: RigaConteggio, apertaId: MutableState<Int?>, contata: MutableState<String>) {
    // Only one id is kept, so setting it closes any other open row.
    apertaId.value = riga.id
    // An uncounted row starts empty; a counted one starts from its quantity as formatted by
    // numeroIta.
    contata.value = riga.contata?.let { numeroIta(it) } ?: ""
}

/**
 * Il codice letto apre la riga dell'articolo, la prima non ancora contata; un articolo che non è
 * fra le righe si propone come merce trovata fuori posto.
 */
private fun leggi(
    d: DettaglioConteggio,
    codice: String,
    apertaId: MutableState<Int?>,
    contata: MutableState<String>,
    errore: MutableState<String?>,
    fuoriPosto: MutableState<String?>,
) {
    errore.value = null
    // Matching ignores case, so "abc" finds a row whose articoloCodice is "ABC".
    val righe = d.righe.filter { it.articoloCodice.equals(codice, ignoreCase = true) }
    // The first uncounted match is preferred; if every match is already counted, the first match
    // reopens for recounting. For example, rows A (counted) and B (uncounted) with the same code
    // open B.
    val riga = righe.firstOrNull { it.contata == null } ?: righe.firstOrNull()
    if (riga != null) {
        fuoriPosto.value = null
        apri(riga, apertaId, contata)
    } else {
        // With no match, any open row closes and the code, as typed, becomes the out-of-place
        // card's code.
        apertaId.value = null
        fuoriPosto.value = codice
    }
}

/** Nel campo della quantità restano solo cifre e separatore decimale. */
internal fun filtraQuantita(testo: String): String = testo.filter { it.isDigit() || it == ',' || it == '.' }

/** La quantità scritta; null se vuota o non numerica. */
private fun quantitaScritta(testo: String): Double? = testo.replace(',', '.').toDoubleOrNull()

/** Conferma la quantità contata della riga. Una quantità vuota non si manda. */
internal class ConfermaConteggio(
    private val riga: RigaConteggio,
    private val contata: MutableState<String>,
    private val errore: MutableState<String?>,
    private val ambito: CoroutineScope,
    private val conteggioId: Int,
    private val occupato: MutableState<Boolean>,
    private val avviso: MutableState<String?>,
    private val apertaId: MutableState<Int?>,
    private val dettaglio: MutableState<DettaglioConteggio?>,
) : () -> Unit {
    override fun invoke() {
        // Commas become dots before parsing, so "1,5" gives 1.5. An empty text, or "1.2.3" (which
        // the field filter lets through), gives null and stops here without a request.
        val q = quantitaScritta(contata.value)
        if (q == null) {
            errore.value = "Scrivi la quantità contata."
            return
        }
        // On success the row is closed and its text cleared before the detail reloads.
        conta(ambito, conteggioId, ContaReq(rigaId = riga.id, quantita = q), occupato, errore, avviso, dettaglio) {
            apertaId.value = null
            contata.value = ""
        }
    }
}

/** Aggiunge la merce trovata fuori posto come riga nuova del conteggio. */
private fun aggiungi(
    ambito: CoroutineScope,
    conteggioId: Int,
    codice: String,
    ubicazione: MutableState<String>,
    lotto: MutableState<String>,
    quantita: MutableState<String>,
    fuoriPosto: MutableState<String?>,
    occupato: MutableState<Boolean>,
    errore: MutableState<String?>,
    avviso: MutableState<String?>,
    dettaglio: MutableState<DettaglioConteggio?>,
) {
    // Same parsing as a row confirmation: a null result stops here and nothing is sent.
    val q = quantitaScritta(quantita.value)
    if (q == null) {
        errore.value = "Scrivi la quantità contata."
        return
    }
    // Without rigaId the request carries the scanned code instead; a blank ubicazione or lotto is
    // sent as null.
    val req = ContaReq(
        quantita = q,
        codice = codice,
        ubicazione = ubicazione.value.takeIf { it.isNotBlank() },
        lotto = lotto.value.takeIf { it.isNotBlank() },
    )
    // The card and its fields are cleared only after the request succeeds.
    conta(ambito, conteggioId, req, occupato, errore, avviso, dettaglio) {
        fuoriPosto.value = null
        ubicazione.value = ""
        lotto.value = ""
        quantita.value = ""
    }
}

/** Manda la conta e, se riesce, esegue [fatto] e ricarica il conteggio. */
private fun conta(
    ambito: CoroutineScope,
    conteggioId: Int,
    req: ContaReq,
    occupato: MutableState<Boolean>,
    errore: MutableState<String?>,
    avviso: MutableState<String?>,
    dettaglio: MutableState<DettaglioConteggio?>,
    fatto: () -> Unit,
) = ambito.launch {
    // Both messages are cleared first, so an old error or notice never shows beside the new
    // result.
    occupato.value = true
    errore.value = null
    avviso.value = null
    val esito = chiamaApi { ClientHttp.api().conta(conteggioId, req) }
    // The busy flag drops before fatto runs. carica then raises it again for the reload, which
    // runs as a separate coroutine that is not awaited.
    occupato.value = false
    when (esito) {
        is Esito.Ok -> {
            fatto()
            // Reloading replaces dettaglio, so the new count or added row appears and the
            // read-only effect sees the current flag.
            carica(ambito, occupato, conteggioId, dettaglio, errore)
        }
        is Esito.Errore -> errore.value = esito.messaggio
    }
}

/** Chiede a Newpro l'anteprima della rettifica. */
internal suspend fun chiediAnteprimaRettifica(
    occupato: MutableState<Boolean>,
    conteggioId: Int,
    anteprima: MutableState<AnteprimaRettifica?>,
    errore: MutableState<String?>,
) {
    // Runs in the caller's coroutine, so the caller owns cancellation; occupato is raised and
    // errore cleared before the request.
    occupato.value = true
    errore.value = null
    val esito = chiamaApi { ClientHttp.api().anteprimaRettifica(conteggioId) }
    occupato.value = false
    // On error the previous anteprima is left as it was.
    when (esito) {
        is Esito.Ok -> anteprima.value = esito.valore
        is Esito.Errore -> errore.value = esito.messaggio
    }
}
