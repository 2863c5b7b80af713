/*
 * Runs a two-step sign-in screen whose state lives only in the composable and is changed by the
 * suspend helper through setter lambdas. An empty company list means the first step, which shows
 * user and password fields and sends the credentials. A non-empty list means the second step,
 * which shows a company drop-down and enters with the stored token and the chosen code. Each
 * button press launches one call to the helper on the screen's coroutine scope, and the helper
 * ends every path by clearing the busy flag.
 */
package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import it.pribetra.newpro.terminale.dati.Archivio
import it.pribetra.newpro.terminale.dati.Esito
import it.pribetra.newpro.terminale.dati.StatoApp
import it.pribetra.newpro.terminale.rete.AziendaUtente
import it.pribetra.newpro.terminale.ui.Avviso
import it.pribetra.newpro.terminale.ui.Caricamento
import it.pribetra.newpro.terminale.ui.Intestazione
import it.pribetra.newpro.terminale.ui.altezzaTocco
import kotlinx.coroutines.launch

/**
 * Accesso: identificazione sul server in due fasi:
 *  1) utente + password → elenco delle aziende abilitate;
 *  2) scelta dell'azienda → accesso vero.
 * Il gettone della prima fase resta solo in memoria, nello stato della schermata.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SchermataAccesso(suEntrato: () -> Unit) {
    val ambito = rememberCoroutineScope()
    // Server address, user and company start from the stored values, with an empty string where
    // nothing is stored; the password always starts empty.
    var indirizzo by remember { mutableStateOf(Archivio.indirizzoServer ?: "") }
    var utente by remember { mutableStateOf(Archivio.utente ?: "") }
    var password by remember { mutableStateOf("") }
    var aziende by remember { mutableStateOf<List<AziendaUtente>>(emptyList()) }
    var azienda by remember { mutableStateOf(Archivio.azienda) }
    var gettone by remember { mutableStateOf<String?>(null) }
    var tendinaAperta by remember { mutableStateOf(false) }
    var errore by remember { mutableStateOf<String?>(null) }
    var avviso by remember { mutableStateOf<String?>(null) }
    var occupato by remember { mutableStateOf(false) }

    // Torna alla prima fase: si scarta il gettone e si richiede la password.
    fun ricomincia() {
        // The chosen company is kept, so the second step can preselect it again if the next list
        // still offers it.
        gettone = null; aziende = emptyList(); password = ""
    }

    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top) {
        Intestazione(titolo = "NewPro Terminale", sottotitolo = "Accesso")
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            OutlinedTextField(
                value = indirizzo, onValueChange = { indirizzo = it; aziende = emptyList() },
                label = { Text("Indirizzo del server") },
                placeholder = { Text("https://server.example") },
                supportingText = { Text("Indirizzo del server a cui collegarsi") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth())
            if (aziende.isNotEmpty()) {
                ExposedDropdownMenuBox(
                    expanded = tendinaAperta,
                    onExpandedChange = { tendinaAperta = !tendinaAperta },
                ) {
                    // Shows an empty field when the chosen code is null or not in the list, for
                    // example after the helper cleared it.
                    val nome = aziende.firstOrNull { it.codice == azienda }?.nome ?: ""
                    OutlinedTextField(
                        value = nome,
                        onValueChange = {}, readOnly = true, label = { Text("Azienda") },
                        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = tendinaAperta) },
                        modifier = Modifier.fillMaxWidth().menuAnchor())
                    ExposedDropdownMenu(
                        expanded = tendinaAperta, onDismissRequest = { tendinaAperta = false },
                    ) {
                        aziende.forEach { a ->
                            DropdownMenuItem(
                                text = { Text(a.nome) },
                                onClick = { azienda = a.codice; tendinaAperta = false })
                        }
                    }
                }
            }
            // The credential fields appear only in the first step; in the second step the user
            // name is shown as fixed text.
            if (aziende.isEmpty()) {
                OutlinedTextField(
                    value = utente, onValueChange = { utente = it },
                    label = { Text("Utente") }, singleLine = true,
                    modifier = Modifier.fillMaxWidth().heightIn(min = altezzaTocco))
                OutlinedTextField(
                    value = password, onValueChange = { password = it },
                    label = { Text("Password") }, singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    modifier = Modifier.fillMaxWidth().heightIn(min = altezzaTocco))
            } else {
                Text("Utente: $utente", style = MaterialTheme.typography.bodyMedium)
            }
            Avviso(errore)
            // The secondary notice is hidden while an error is set, so only one message shows at a
            // time.
            if (errore == null) Avviso(avviso, colore = MaterialTheme.colorScheme.secondary)
            Caricamento(occupato)
            Button(
                onClick = {
                    ambito.launch {
                        // The helper gets the current values at click time plus setters, because
                        // it suspends and must write results back into this composable's state.
                        accedi(suEntrato, { occupato = it }, { errore = it }, aziende, { aziende = it }, indirizzo,
                            utente, password, gettone, { gettone = it }, azienda, { azienda = it })
                    }
                },
                enabled = !occupato && indirizzo.isNotBlank() &&
                    if (aziende.isEmpty()) utente.isNotBlank() && password.isNotBlank()
                    else azienda != null,
                modifier = Modifier.fillMaxWidth().heightIn(min = altezzaTocco),
            ) {
                Text(if (aziende.isEmpty()) "Accedi" else "Entra")
            }
            if (aziende.isNotEmpty()) {
                TextButton(
                    onClick = { ricomincia() },
                    enabled = !occupato,
                    modifier = Modifier.fillMaxWidth().heightIn(min = altezzaTocco),
                ) { Text("Hai sbagliato utente? Ricomincia") }
            }
            Spacer(Modifier.height(8.dp))
            // The warning depends on the stored value alone, whatever step the screen is in.
            if (Archivio.archivioInChiaro) {
                Avviso("Questo apparecchio non supporta l'archivio cifrato: i permessi di accesso " +
                    "restano in chiaro nella memoria dell'app.",
                    colore = MaterialTheme.colorScheme.tertiary)
            }
        }
    }
}

/**
 * Un passo dell'accesso. Senza aziende elencate manda le credenziali: una sessione completa entra
 * subito, altrimenti si tengono gettone e aziende per la scelta. Con le aziende elencate entra con
 * quella scelta.
 */
private suspend fun accedi(
    suEntrato: () -> Unit,
    setOccupato: (Boolean) -> Unit,
    setErrore: (String?) -> Unit,
    aziende: List<AziendaUtente>,
    setAziende: (List<AziendaUtente>) -> Unit,
    indirizzo: String,
    utente: String,
    password: String,
    gettone: String?,
    setGettone: (String?) -> Unit,
    azienda: String?,
    setAzienda: (String?) -> Unit,
) {
    // The flag is set and the old error cleared before the network call, so the button stays
    // disabled and a stale message disappears while the call runs.
    setOccupato(true)
    setErrore(null)
    if (aziende.isEmpty()) {
        // The stored company code goes along with the credentials, with an empty string when none
        // is chosen.
        when (val esito = StatoApp.accedi(indirizzo, azienda.orEmpty(), utente, password)) {
            is Esito.Errore -> setErrore(esito.messaggio)
            is Esito.Ok -> if (esito.valore.sessione() != null) {
                // The busy flag is cleared before the callback, because the early return skips the
                // reset at the end.
                setOccupato(false)
                suEntrato()
                return
            } else {
                // The stored company stays chosen only if it is among those offered.
                if (esito.valore.aziende.none { it.codice == azienda }) setAzienda(null)
                // The token is kept so the second-step call can send it.
                setGettone(esito.valore.gettone)
                // A non-empty list switches the screen to the second step; an empty list with no
                // session leaves it on the first step with no error shown.
                setAziende(esito.valore.aziende)
            }
        }
    } else {
        // A null token or company is sent as an empty string.
        when (val esito = StatoApp.accediSocieta(indirizzo, gettone.orEmpty(), azienda.orEmpty())) {
            is Esito.Errore -> setErrore(esito.messaggio)
            is Esito.Ok -> {
                setOccupato(false)
                suEntrato()
                return
            }
        }
    }
    // Reached after an error in either step and after the first step returns a company list.
    setOccupato(false)
}
