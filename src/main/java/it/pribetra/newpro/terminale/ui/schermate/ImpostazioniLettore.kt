/*
 * Builds the reader settings screen, where the user picks how scanned codes reach the app and, for
 * the message mode, edits the intent action, category and key. Each choice or keystroke updates
 * the local Compose state and writes to Archivio at once, so nothing waits for a save step. A test
 * field reads codes with the current mode and shows the result along with Lettore's last origin.
 * The pending work of CodaOffline is collected as state and listed with retry buttons, a
 * background send, and an in-screen send run through a coroutine scope tied to this screen. The
 * last section shows app, terminal, server and company data.
 */
package it.pribetra.newpro.terminale.ui.schermate

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import it.pribetra.newpro.terminale.BuildConfig
import it.pribetra.newpro.terminale.dati.Archivio
import it.pribetra.newpro.terminale.dati.CodaOffline
import it.pribetra.newpro.terminale.dati.ModoLettore
import it.pribetra.newpro.terminale.dati.StatoApp
import it.pribetra.newpro.terminale.lettore.Lettore
import it.pribetra.newpro.terminale.ui.Avviso
import it.pribetra.newpro.terminale.ui.CampoLettura
import it.pribetra.newpro.terminale.ui.Intestazione
import it.pribetra.newpro.terminale.ui.altezzaTocco

import kotlinx.coroutines.launch

/** Azione dell'intent proposta per i lettori Zebra. */
private const val AZIONE_ZEBRA = "it.pribetra.newpro.terminale.SCAN"

/**
 * Impostazioni del lettore: come l'apparecchio consegna il codice all'app,
 * con una prova di lettura, il lavoro in attesa nella coda offline e i dati
 * dell'apparecchio.
 */
@Composable
fun SchermataImpostazioni(suIndietro: () -> Unit) {
    // The scope is cancelled when the screen leaves composition, so a send started from "Riprova"
    // or "Riprova qui" is cut off if the user navigates away before it finishes.
    val ambito = rememberCoroutineScope()
    // Each value is read from Archivio only once, when the screen enters composition; after that,
    // the local state is what the UI shows. The mode is held as the enum name string, which is why
    // comparisons below use ModoLettore.X.name.
    var modo by remember { mutableStateOf(Archivio.modoLettore) }
    var azione by remember { mutableStateOf(Archivio.azioneIntent) }
    // Archivio keeps "no category" as null, and the field shows it as an empty string. The
    // category field's callback turns blank text back into null.
    var categoria by remember { mutableStateOf(Archivio.categoriaIntent.orEmpty()) }
    var chiave by remember { mutableStateOf(Archivio.chiaveIntent) }
    // Stays null until the first test read, and while null the result notice is hidden.
    var letto by remember { mutableStateOf<String?>(null) }

    Column(Modifier.fillMaxSize()) {
        Intestazione("Impostazioni", "Lettore di codici e apparecchio") {
            IconButton(onClick = suIndietro) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Indietro")
            }
        }
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text("Come il lettore consegna il codice", style = MaterialTheme.typography.titleMedium)
            // All three choices share the same callback. It stores the chosen enum name both in
            // state (for the radio buttons and the mode-dependent UI) and in Archivio (for the
            // reader).
            Scelta("Come una tastiera (il piu' comune)", ModoLettore.TASTIERA.name, modo) {
                modo = it; Archivio.modoLettore = it
            }
            Scelta("Con un messaggio di sistema", ModoLettore.MESSAGGIO.name, modo) {
                modo = it; Archivio.modoLettore = it
            }
            Scelta("Incollando negli appunti", ModoLettore.APPUNTI.name, modo) {
                modo = it; Archivio.modoLettore = it
            }

            // The intent fields appear only in message mode. Switching to another mode hides them
            // but leaves the stored values as they are.
            if (modo == ModoLettore.MESSAGGIO.name) {
                Text(
                    "Valori pronti per l'apparecchio:",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // This preset fills all three values together, with the category set to the
                    // platform default category, so action, category and key stay consistent as a
                    // set.
                    OutlinedButton(
                        onClick = {
                            azione = AZIONE_ZEBRA; Archivio.azioneIntent = azione
                            categoria = Intent.CATEGORY_DEFAULT; Archivio.categoriaIntent = categoria
                            chiave = "com.symbol.datawedge.data_string"; Archivio.chiaveIntent = chiave
                        },
                        modifier = Modifier.weight(1f).heightIn(min = altezzaTocco),
                    ) { Text("Zebra") }
                    // This preset clears the category. Local state gets "" for the text field
                    // while Archivio gets null, the same split that the category field's callback
                    // applies to blank input.
                    OutlinedButton(
                        onClick = {
                            azione = "device.scanner.EVENT"; Archivio.azioneIntent = azione
                            categoria = ""; Archivio.categoriaIntent = null
                            chiave = "EXTRA_EVENT_DECODE_STRING_VALUE"; Archivio.chiaveIntent = chiave
                        },
                        modifier = Modifier.weight(1f).heightIn(min = altezzaTocco),
                    ) { Text("Honeywell") }
                }
                OutlinedTextField(
                    azione, { azione = it; Archivio.azioneIntent = it },
                    Modifier.fillMaxWidth(), singleLine = true, label = { Text("Azione dell'intent") },
                    supportingText = { Text("La stessa impostata sull'apparecchio") },
                )
                // Blank input is stored as null. For example, typing two spaces keeps "  " in the
                // field but saves null, meaning no category.
                OutlinedTextField(
                    categoria, { categoria = it; Archivio.categoriaIntent = it.ifBlank { null } },
                    Modifier.fillMaxWidth(), singleLine = true, label = { Text("Categoria (vuota = nessuna)") },
                )
                OutlinedTextField(
                    chiave, { chiave = it; Archivio.chiaveIntent = it },
                    Modifier.fillMaxWidth(), singleLine = true, label = { Text("Chiave con il codice") },
                )
            }

            Text("Prova di lettura", style = MaterialTheme.typography.titleMedium)
            // The field starts the reader of the chosen mode, so it restarts when the mode changes.
            key(modo) { CampoLettura("Spara un codice") { letto = it } }
            // When Lettore has no recorded origin, a dash is shown in its place.
            letto?.let {
                Avviso(
                    "Letto: $it\nOrigine: ${Lettore.ultimaOrigine ?: "—"}",
                    MaterialTheme.colorScheme.secondary,
                )
            }

            // Collecting as state recomposes the screen whenever the queue's list changes, so sent
            // operations drop out of the list and the empty message appears once the list is
            // empty.
            val inAttesa by CodaOffline.inAttesa.collectAsState()
            Text("Lavoro in attesa di rete", style = MaterialTheme.typography.titleMedium)
            if (inAttesa.isEmpty()) {
                Text(
                    "Niente in attesa: tutto quello che è stato fatto è arrivato al server.",
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            } else {
                inAttesa.forEach { op ->
                    Row(
                        Modifier.fillMaxWidth().padding(vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text(op.descrizione, style = MaterialTheme.typography.bodyLarge)
                            // Joins only the parts that are present. For example, 3 attempts with
                            // error "timeout" gives "3 tentativi · timeout", while 0 attempts and
                            // no error gives an empty string, which hides the red note.
                            val note = listOfNotNull(
                                op.tentativi.takeIf { it > 0 }?.let { "$it tentativi" },
                                op.ultimoErrore,
                            ).joinToString(" · ")
                            if (note.isNotBlank()) {
                                Text(note, style = MaterialTheme.typography.bodyMedium,
                                    color = MaterialTheme.colorScheme.error)
                            }
                        }
                        // Launched in the screen's scope, so the suspend call does not block the
                        // click handler.
                        TextButton(onClick = { ambito.launch { riprovaOperazione(op) } }) {
                            Text("Riprova")
                        }
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // A plain call with no coroutine scope. Unlike "Riprova qui", it does not
                    // depend on the screen staying open.
                    Button(onClick = { CodaOffline.inviaInSottofondo() }) {
                        Text("Invia in sottofondo")
                    }
                    OutlinedButton(onClick = { ambito.launch { invioManuale() } }) {
                        Text("Riprova qui")
                    }
                }
                Text(
                    "In coda ci finisce solo la conferma di una riga già esistente. " +
                        "Quello che crea un documento — versamenti, bolle, spostamenti " +
                        "— richiede la rete: un documento creato due volte è merce " +
                        "contata due volte.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

            Text("Apparecchio", style = MaterialTheme.typography.titleMedium)
            // Null values are shown as "non scelto" or a dash, so the text is always complete.
            Text(
                "App: versione ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})\n" +
                    "Terminale: ${StatoApp.terminale ?: "non scelto"}\n" +
                    "Server: ${Archivio.indirizzoServer ?: "—"}\n" +
                    "Societa': ${Archivio.azienda ?: "—"}",
                style = MaterialTheme.typography.bodyLarge,
            )
            // The warning appears only when Archivio reports it is storing data in the clear.
            if (Archivio.archivioInChiaro) {
                Avviso("Archivio cifrato non disponibile su questo apparecchio.")
            }
        }
    }
}

/**
 * Draws one radio option. It counts as selected when corrente equals valore, and the whole row,
 * label included, is selectable with the same callback as the radio button, so tapping anywhere on
 * the row picks the option.
 */
@Composable
private fun Scelta(etichetta: String, valore: String, corrente: String, suScelta: (String) -> Unit) {
    Row(
        Modifier.fillMaxWidth().selectable(selected = corrente == valore) { suScelta(valore) }
            .padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioButton(selected = corrente == valore, onClick = { suScelta(valore) })
        Text(etichetta, style = MaterialTheme.typography.bodyLarge)
    }
}

/** "Riprova qui": spedisce la coda nell'ambito di questa schermata. */
private suspend fun invioManuale() {
    // Runs in the caller's coroutine. When called from the screen, it is cancelled together with
    // the screen's scope.
    CodaOffline.invia()
}

/** La coda parte in ordine: riprovare un'operazione spedisce anche lei con le altre. */
private suspend fun riprovaOperazione(@Suppress("UNUSED_PARAMETER") op: CodaOffline.Operazione) = invioManuale()
