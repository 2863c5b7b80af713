/*
 * Lists the parcels queued for a vehicle under a chosen view. The operator marks a parcel loaded
 * by scanning its label, or toggles it loaded or unloaded by tapping its row. The composable owns
 * five MutableState holders and passes the holders themselves to the non-composable helpers carica
 * and segna, so their coroutines write straight into screen state. A scan goes through leggi,
 * which looks the parcel up and hands an unloaded one to segna. segna sends the change, then
 * reloads through carica on success or queues the same JSON request in CodaOffline on a network
 * error.
 */
package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.unit.dp

import it.pribetra.newpro.terminale.dati.CodaOffline
import it.pribetra.newpro.terminale.dati.Esito
import it.pribetra.newpro.terminale.dati.chiamaApi
import it.pribetra.newpro.terminale.rete.CaricaReq
import it.pribetra.newpro.terminale.rete.ClientHttp
import it.pribetra.newpro.terminale.rete.CodaCarico
import it.pribetra.newpro.terminale.rete.ColloDaCaricare
import it.pribetra.newpro.terminale.ui.Avviso
import it.pribetra.newpro.terminale.ui.CampoLettura
import it.pribetra.newpro.terminale.ui.Caricamento
import it.pribetra.newpro.terminale.ui.Intestazione
import it.pribetra.newpro.terminale.ui.ambra
import it.pribetra.newpro.terminale.ui.iconaFunzione
import it.pribetra.newpro.terminale.ui.verde

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Carico mezzo col terminale: leggi l'etichetta del collo e marcalo caricato,
 * oppure tocca la riga. Senza rete la spunta viene accodata sul terminale.
 */
@Composable
fun SchermataCaricoMezzo(suIndietro: () -> Unit) {
    // Composition-bound scope for leggi, segna and the reload after segna: these survive filter
    // changes but are cancelled when the screen leaves.
    val ambito = rememberCoroutineScope()
    // Each state exists as a holder for the helpers and as a delegated var over that same holder,
    // so writes through either recompose the screen.
    val statoCoda = remember { mutableStateOf<CodaCarico?>(null) }
    var coda by statoCoda
    val statoVista = remember { mutableStateOf("da-caricare") }
    var vista by statoVista
    val statoErrore = remember { mutableStateOf<String?>(null) }
    var errore by statoErrore
    val statoAvviso = remember { mutableStateOf<String?>(null) }
    var avviso by statoAvviso
    val statoOccupato = remember { mutableStateOf(false) }
    var occupato by statoOccupato

    // Scanning only ever loads: an already loaded parcel yields a warning, and unloading needs a
    // tap on its row.
    fun leggi(codice: String) {
        ambito.launch {
            // Only the error is cleared here; an earlier warning stays visible.
            occupato = true; errore = null
            val r = chiamaApi { leggiCollo(codice) }
            // Busy drops before segna raises it again for its own call.
            occupato = false
            when (r) {
                is Esito.Errore -> errore = r.messaggio
                is Esito.Ok -> {
                    val letto = r.valore
                    val collo = letto.collo
                    // A found flag with a null parcel counts as not found, falling back to a fixed
                    // message when the server sends none.
                    if (letto.trovato && collo != null) {
                        if (collo.caricato) avviso = "Collo ${collo.numero} era già caricato."
                        else segna(ambito, statoOccupato, statoErrore, statoAvviso, statoVista, statoCoda, collo, true)
                    } else {
                        errore = letto.messaggio ?: "Collo non riconosciuto."
                    }
                }
            }
        }
    }

    // Reloads on first display and on every filter change, in the effect's scope: a filter change
    // cancels the load still running for the previous one.
    LaunchedEffect(vista) { carica(this, statoOccupato, statoErrore, statoVista, statoCoda) }

    Column(Modifier.fillMaxSize()) {
        val c = coda
        Intestazione(
            titolo = "Carico mezzo",
            sottotitolo = c?.let { "${it.daCaricare} da caricare · ${it.caricati} caricati" },
            icona = iconaFunzione("carico-mezzo"),
        ) { IconButton(onClick = suIndietro) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Indietro") } }

        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            CampoLettura(etichetta = "Leggi l'etichetta del collo", suCodice = ::leggi)
            Row(
                Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Changing vista restarts the LaunchedEffect above, reloading with the new key.
                FilterChip(selected = vista == "da-caricare",
                    onClick = { vista = "da-caricare" }, label = { Text("Da caricare") })
                FilterChip(selected = vista == "caricati",
                    onClick = { vista = "caricati" }, label = { Text("Caricati") })
                FilterChip(selected = vista == "tutti",
                    onClick = { vista = "tutti" }, label = { Text("Tutti") })
            }
            Avviso(errore)
            Avviso(avviso, ambra)
            Caricamento(occupato)
            // Shown only for a loaded empty list while idle; after a load error coda is null and
            // only the error shows.
            if (c != null && c.colli.isEmpty() && !occupato) {
                Avviso("Nessun collo pronto per il mezzo.", MaterialTheme.colorScheme.secondary)
            }
        }

        LazyColumn(
            Modifier.fillMaxSize().padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // A tap sends the inverse of the row's state, e.g. a loaded parcel goes out with
            // caricato = false.
            items(coda?.colli ?: emptyList()) { collo ->
                RigaCollo(collo) { segna(ambito, statoOccupato, statoErrore, statoAvviso, statoVista, statoCoda, collo, !collo.caricato) }
            }
        }
    }
}

/** (Ri)carica la coda dei colli per la vista scelta. */
internal fun carica(
    ambito: CoroutineScope,
    occupato: MutableState<Boolean>,
    errore: MutableState<String?>,
    vista: MutableState<String>,
    coda: MutableState<CodaCarico?>,
) {
    // Runs in the caller's scope: the effect scope on filter changes, the screen scope after a
    // successful segna.
    ambito.launch {
        occupato.value = true
        // vista is read when the coroutine runs, not when carica was called.
        when (val e = chiamaApi { richiediCodaCarico(vista.value) }) {
            is Esito.Ok -> { coda.value = e.valore; errore.value = null }
            is Esito.Errore -> { coda.value = null; errore.value = e.messaggio }
        }
        occupato.value = false
    }
}

/** Segna il collo caricato o tolto dal mezzo; senza rete la spunta si accoda sul terminale. */
internal fun segna(
    ambito: CoroutineScope,
    occupato: MutableState<Boolean>,
    errore: MutableState<String?>,
    avviso: MutableState<String?>,
    vista: MutableState<String>,
    coda: MutableState<CodaCarico?>,
    collo: ColloDaCaricare,
    caricato: Boolean,
) {
    ambito.launch {
        occupato.value = true; errore.value = null
        // Always a single id; the same request object becomes the queued body, so a later replay
        // matches what was attempted.
        val richiesta = CaricaReq(listOf(collo.id), caricato)
        val e = chiamaApi { caricaColli(richiesta) }
        occupato.value = false
        when (e) {
            is Esito.Ok -> {
                // E.g. parcel 12 with caricato = false gives "Collo 12 tolto dal mezzo."
                avviso.value = "Collo ${collo.numero}" + if (caricato) " caricato." else " tolto dal mezzo."
                // Reloading takes counters and row states from the server; queued offline work is
                // then pushed in the background.
                carica(ambito, occupato, errore, vista, coda)
                CodaOffline.inviaInSottofondo()
            }
            is Esito.Errore -> if (e.rete) {
                // The key depends only on the parcel id, so offline load and unload of one parcel
                // share it; only the label adds "(tolto)".
                CodaOffline.accoda(
                    "carico-collo-${collo.id}",
                    "Carico collo ${collo.numero}" + if (caricato) "" else " (tolto)",
                    "api/logistica/carico",
                    ClientHttp.json.encodeToString(CaricaReq.serializer(), richiesta),
                )
                // No reload happens here, so the row keeps its old state until the next successful
                // load.
                avviso.value = "Rete assente: il collo ${collo.numero} è segnato sul terminale."
            } else errore.value = e.messaggio
        }
    }
}

/** Riga di un collo: la spunta va nei due sensi (carico e tolto dal mezzo). */
@Composable
internal fun RigaCollo(c: ColloDaCaricare, suSpunta: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = suSpunta),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (c.caricato)
                verde.copy(alpha = 0.10f) else MaterialTheme.colorScheme.surface,
        ),
    ) {
        Row(
            Modifier.fillMaxWidth().padding(14.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The new value is ignored and the card's toggle runs, so both paths send the inverse
            // of c.caricato.
            Checkbox(checked = c.caricato, onCheckedChange = { suSpunta() })
            Column(Modifier.weight(1f).padding(start = 6.dp)) {
                Text(
                    "Collo ${c.numero}" + if (c.pallet) " · pallet" else "",
                    style = MaterialTheme.typography.titleMedium,
                )
                Text(c.cliente, style = MaterialTheme.typography.bodyMedium)
                // Null parts and a blank destination are dropped, e.g. documento "D1",
                // destinazione " ", righe 3 gives "D1 · 3 righe".
                Text(
                    listOfNotNull(c.documento, c.destinazione?.takeIf { it.isNotBlank() }, "${c.righe} righe")
                        .joinToString(" · "),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
                Text(
                    c.codice,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium.copy(fontFamily = FontFamily.Monospace),
                )
            }
            // Zero or negative weights show nothing.
            if (c.peso > 0) Text("${c.peso.numeroKg()} kg", style = MaterialTheme.typography.titleMedium)
        }
    }
}

private fun Double.numeroKg(): String {
    // Rounds to hundredths: 12.346 becomes 1234.6, rounds to 1235, then 12.35.
    val arrotondato = (this * 100).let { Math.round(it) / 100.0 }
    // Whole values drop decimals (12.0 gives "12"); others keep two, so 12.5 gives "12,50", with
    // any point from the formatter turned into a comma.
    return if (arrotondato == kotlin.math.floor(arrotondato)) "${arrotondato.toLong()}"
    else "%.2f".format(arrotondato).replace('.', ',')
}
