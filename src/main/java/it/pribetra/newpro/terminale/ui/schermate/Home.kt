/*
 * Draws the home screen from the shared context that StatoApp.contesto publishes. It loads that
 * context on first show if none exists yet, and refetches the work summary whenever the ditta or
 * terminal changes. The company and ditta chips switch through StatoApp and then reload the
 * context, so every part of the screen that reads contesto redraws together. Local remembered
 * flags (errore, occupato, menu states) feed the notice, spinner and dropdowns, while navigation
 * is handed back through the three callbacks.
 */
package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.AssistChip
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import it.pribetra.newpro.terminale.dati.Esito
import it.pribetra.newpro.terminale.dati.StatoApp
import it.pribetra.newpro.terminale.dati.chiamaApi
import it.pribetra.newpro.terminale.rete.ClientHttp
import it.pribetra.newpro.terminale.rete.MioLavoro
import it.pribetra.newpro.terminale.ui.AvvisoCoda
import it.pribetra.newpro.terminale.ui.Avviso
import it.pribetra.newpro.terminale.ui.Caricamento
import it.pribetra.newpro.terminale.ui.CampoLettura
import it.pribetra.newpro.terminale.ui.Intestazione
import it.pribetra.newpro.terminale.ui.PulsanteFunzione
import it.pribetra.newpro.terminale.ui.iconaFunzione
import kotlinx.coroutines.launch

/** Schermata principale: intestazione col contesto, avviso di coda, elenco
 *  delle funzioni abilitate e cambio società/ditta/terminale. */
@Composable
fun SchermataHome(
    suFunzione: (String) -> Unit,
    suImpostazioni: () -> Unit,
    suUscita: () -> Unit,
) {
    // Coroutines started from click handlers run in this scope, so they are cancelled if the
    // screen leaves composition mid-switch.
    val ambito = rememberCoroutineScope()
    // Any new context emitted by StatoApp recomposes the whole screen; null means it has not been
    // loaded yet.
    val contesto by StatoApp.contesto.collectAsState()

    var errore by remember { mutableStateOf<String?>(null) }
    // True while a context load or switch runs; it also hides the "no functions" notice so that
    // notice does not flash during loading.
    var occupato by remember { mutableStateOf(false) }
    var menuAziende by remember { mutableStateOf(false) }
    var menuDitte by remember { mutableStateOf(false) }
    var menuTerminali by remember { mutableStateOf(false) }
    // Last quick-read code, kept only for display; it survives recomposition but not leaving the
    // screen.
    var ultimaLettura by remember { mutableStateOf<String?>(null) }
    // Stays null until the first successful fetch, and is never cleared on failure.
    var lavoro by remember { mutableStateOf<MioLavoro?>(null) }

    /** Prima accensione: il contesto (ditte, permessi) non c'è ancora. */
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once per entry into composition; if a context is already
        // present, no network call is made.
        if (contesto == null) {
            occupato = true
            // A successful load clears any earlier error message.
            when (val e = StatoApp.aggiornaContesto()) {
                is Esito.Ok -> errore = null
                is Esito.Errore -> errore = e.messaggio
            }
            occupato = false
        }
    }

    /** Riassunto del lavoro del terminale (funzioni assegnate e conteggi).
     *  In caso di errore resta il riassunto precedente. */
    val dittaId = contesto?.ditta?.id
    // When the context is still null, dittaId is null too; once the context loads, the key changes
    // from null to an id, which restarts the effect below and triggers the first fetch.
    val terminaleId = StatoApp.terminaleId
    // Read here, where the menus' state recomposes the screen, so the chip shows a new choice at once.
    val terminale = StatoApp.terminale
    // A key change cancels a fetch still running and starts a new one, e.g. switching ditta 3 to 5
    // discards the pending result for ditta 3.
    LaunchedEffect(dittaId, terminaleId) {
        if (contesto != null) {
            // chiamaApi turns the call into an Esito; the error branch does nothing, so the
            // previous summary stays on screen.
            when (val e = chiamaApi { ClientHttp.api().mioLavoro() }) {
                is Esito.Ok -> lavoro = e.valore
                is Esito.Errore -> {}
            }
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        // The title falls back to the app name when no user is set, and the subtitle is null until
        // a context exists.
        Intestazione(
            titolo = StatoApp.utente ?: "NewPro Terminale",
            sottotitolo = contesto?.let { "${it.azienda} · ${it.ditta!!.nome.trim()}" },
        ) {
            Row {
                IconButton(onClick = suImpostazioni) {
                    Icon(Icons.Outlined.Settings, "Impostazioni")
                }
                // The logout callback fires only after esci returns, so navigation waits for the
                // session to end.
                IconButton(onClick = {
                    ambito.launch {
                        StatoApp.esci()
                        suUscita()
                    }
                }) {
                    Icon(Icons.AutoMirrored.Outlined.Logout, "Esci")
                }
            }
        }

        // Scrolls vertically, so a long list of functions stays reachable on small terminals.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // --- Avviso sulla coda, in cima
            AvvisoCoda(suImpostazioni)

            // --- Il lavoro da fare, se c'è.
            val l = lavoro?.takeIf { it.daFare > 0 }
            // Shown only when daFare > 0, e.g. daFare 4 and mie 0 gives "Da fare: 4", while mie 2
            // appends the count for this terminal.
            if (l != null) {
                Text(
                    "Da fare: ${l.daFare}" +
                        (if (l.mie > 0) " · assegnate a questo terminale: ${l.mie}" else ""),
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.titleMedium,
                )
            }

            // --- Lettura rapida: leggi qui un codice qualunque, senza
            // dover essere dentro a una funzione.
            CampoLettura("Leggi un codice") { ultimaLettura = it }
            // Shown once a code has been read; each new read replaces it.
            ultimaLettura?.let {
                Avviso("Letto: $it", MaterialTheme.colorScheme.secondary)
            }

            // --- Selettori di contesto, in riga scorribile.
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The chip and its menu share a Column, so the dropdown opens anchored below its
                // chip.
                Column {
                    AssistChip(
                        onClick = { menuAziende = true },
                        label = { Text("Società: ${contesto?.azienda ?: "—"}") },
                    )
                    DropdownMenu(
                        expanded = menuAziende,
                        onDismissRequest = { menuAziende = false },
                    ) {
                        // Picking the current company only closes the menu; no switch or reload
                        // happens.
                        contesto?.aziende?.forEach { a ->
                            DropdownMenuItem(
                                text = { Text(a.nome) },
                                onClick = {
                                    menuAziende = false
                                    if (!a.corrente) {
                                        ambito.launch {
                                            // occupato stays true across both the switch and the
                                            // reload that follows.
                                            occupato = true
                                            // On success, errore becomes the reload's message if
                                            // the reload failed, otherwise null; on failure, the
                                            // switch's own message is shown.
                                            when (val e = StatoApp.cambiaAzienda(a.codice)) {
                                                // The new session's context is loaded at once.
                                                is Esito.Ok -> errore = (StatoApp.aggiornaContesto() as? Esito.Errore)?.messaggio
                                                is Esito.Errore -> errore = e.messaggio
                                            }
                                            occupato = false
                                        }
                                    }
                                },
                            )
                        }
                    }
                }
                Column {
                    // The label trims the name and keeps at most 18 characters, so a long name is
                    // cut short to keep the chip row compact.
                    AssistChip(
                        onClick = { menuDitte = true },
                        label = { Text("Ditta: ${contesto?.ditta?.nome?.trim()?.take(18) ?: "—"}") },
                    )
                    DropdownMenu(
                        expanded = menuDitte,
                        onDismissRequest = { menuDitte = false },
                    ) {
                        // Unlike the company menu, there is no check for the current entry:
                        // choosing the ditta already selected still switches and reloads.
                        contesto?.ditte?.forEach { d ->
                            DropdownMenuItem(
                                text = { Text(d.nome) },
                                onClick = {
                                    menuDitte = false
                                    ambito.launch {
                                        occupato = true
                                        // The error is handled as in the company switch, and a
                                        // ditta change alters dittaId, which also refetches the
                                        // work summary.
                                        when (val e = StatoApp.cambiaDitta(d.id)) {
                                            is Esito.Ok -> errore = (StatoApp.aggiornaContesto() as? Esito.Errore)?.messaggio
                                            is Esito.Errore -> errore = e.messaggio
                                        }
                                        occupato = false
                                    }
                                },
                            )
                        }
                    }
                }
                // Scelta del terminale fra quelli attivi.
                Column {
                    // Uses the value read before the layout, which reflects a choice made in this
                    // menu on the next recomposition.
                    AssistChip(
                        onClick = { menuTerminali = true },
                        label = { Text(terminale ?: "Terminale —") },
                    )
                    DropdownMenu(
                        expanded = menuTerminali,
                        onDismissRequest = { menuTerminali = false },
                    ) {
                        // Only active terminals are listed. The terminal is set before the menu
                        // closes, so the recomposition caused by closing reads the new code and
                        // id, and the id change refetches the work summary.
                        contesto?.terminali?.filter { it.attivo }?.forEach { term ->
                            DropdownMenuItem(
                                text = { Text(term.codice) },
                                onClick = {
                                    StatoApp.impostaTerminale(term.id, term.codice)
                                    menuTerminali = false
                                },
                            )
                        }
                    }
                }
            }

            // Receives errore as set by the first load or by the last switch.
            Avviso(errore)
            // Receives occupato, which is true only while a load or switch coroutine from this
            // screen is running.
            Caricamento(occupato)

            // --- Funzioni abilitate: ciò che l'utente può fare qui.
            val funzioni = contesto?.funzioni.orEmpty()
            // The notice appears only when no load is running, so an empty list during loading is
            // not reported as missing permissions.
            if (funzioni.isEmpty() && !occupato) {
                Avviso(
                    "Nessuna funzione disponibile per questo utente. Servono i permessi " +
                        "del modulo Logistica sul sito.",
                    MaterialTheme.colorScheme.tertiary,
                )
            }
            // Each function is matched to the work entry with the same code; without a match, the
            // button gets no quantity, mie is 0, and the subtitle comes from descrizione, which
            // returns empty text for unknown codes.
            funzioni.forEach { f ->
                val voce = lavoro?.voci?.firstOrNull { it.funzione == f.codice }
                PulsanteFunzione(
                    titolo = f.titolo,
                    sottotitolo = voce?.nota ?: descrizione(f.codice),
                    icona = iconaFunzione(f.codice),
                    quantita = voce?.daFare,
                    mie = voce?.mie ?: 0,
                ) { suFunzione(f.codice) }
            }

            // The footer with the server version and logistics module state appears only once a
            // context exists.
            contesto?.let {
                Text(
                    "Server ${it.versioneServer} · modulo logistica " +
                        (if (it.moduloLogisticaAttivo) "attivo" else "non attivo"),
                    modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/** Descrizione mostrata sul pulsante quando il lavoro non porta una nota. */
private fun descrizione(codice: String): String = when (codice) {
    "prelievo" -> "Prepara le spedizioni, collo per collo"
    "prelievo-materiali" -> "Porta i componenti in reparto"
    "versamento" -> "Versa il prodotto finito"
    "ricevimento" -> "Registra la merce arrivata dai fornitori"
    "movimentazione" -> "Sposta la merce fra magazzini e scaffali"
    "matricole" -> "Dov'è finito questo pezzo"
    "disponibilita" -> "Giacenza, in arrivo, in uscita"
    "rintracciabilita" -> "Da dove viene, dov'è andato"
    "inventario" -> "Conta la merce per aree"
    "carico-mezzo" -> "Carica i colli sul mezzo"
    else -> ""
}
