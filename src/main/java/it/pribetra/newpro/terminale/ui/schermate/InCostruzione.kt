/*
 * Shows a placeholder screen for a function identified by a code string. The private passi lookup
 * turns the code into a description of the planned steps, or null when this build does not know
 * the code. That single result sets both the header subtitle and which body text and notice
 * appear. A back button hands control to the caller's suIndietro, and a reader field at the bottom
 * accepts scans without doing anything with them.
 */
package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import it.pribetra.newpro.terminale.BuildConfig
import it.pribetra.newpro.terminale.ui.Avviso
import it.pribetra.newpro.terminale.ui.CampoLettura
import it.pribetra.newpro.terminale.ui.Intestazione

/** Schermata comune a tutte le pagine non ancora scritte. */
@Composable
fun SchermataInCostruzione(codice: String, titolo: String, suIndietro: () -> Unit) {
    // Computed once per composition; the null check here drives both the header subtitle and the
    // branch in the body, so the two always agree.
    val passi = passi(codice)
    Column(Modifier.fillMaxSize()) {
        Intestazione(
            titolo,
            if (passi != null) "In lavorazione" else "Non in questa versione dell'app",
        ) {
            // The button only calls the caller-supplied suIndietro; any actual navigation is up to
            // the caller.
            IconButton(onClick = suIndietro) { PaginaIndietro() }
        }
        Column(
            Modifier.fillMaxSize().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Known code: for example "inventario" yields the area-by-area counting text, shown
            // with a secondary-coloured notice pointing to the website.
            if (passi != null) {
                Text(passi, style = MaterialTheme.typography.bodyLarge)
                Avviso(
                    "La funzione parlera' con le stesse regole della pagina del sito: " +
                        "quello che qui non e' ancora scritto, sul sito si puo' gia' fare.",
                    MaterialTheme.colorScheme.secondary,
                )
            } else {
                // Unknown code: any string outside the passi table, for example "xyz", lands here
                // with a tertiary-coloured notice that includes the installed version name.
                Text(
                    "Il server offre questa funzione, ma l'app installata su questo " +
                        "terminale non la conosce ancora.",
                    style = MaterialTheme.typography.bodyLarge,
                )
                // The installed version is the one in BuildConfig.
                Avviso(
                    "Installare la versione più recente dell'app sul terminale. " +
                        "Versione installata: ${BuildConfig.VERSION_NAME}.",
                    MaterialTheme.colorScheme.tertiary,
                )
            }
            // The trailing lambda is empty, so whatever the field reports is discarded; it is
            // present in both branches.
            CampoLettura("Prova del lettore su questa schermata") { }
        }
    }
}

/**
 * Exact, case-sensitive match against seven codes, so "Prelievo" with a capital letter returns
 * null and shows the not-in-this-version branch.
 */
private fun passi(codice: String): String? = when (codice) {
    "prelievo" ->
        "Coda dei documenti assegnati al terminale, apertura del collo, lettura " +
            "di articolo e ubicazione, conferma delle quantita', chiusura della " +
            "preparazione ed etichetta del collo."
    "prelievo-materiali" ->
        "Buoni di prelievo del reparto, conferma di quanto si e' preso davvero, " +
            "lotto e scaffale, chiusura del buono."
    "versamento" ->
        "Ordini di produzione aperti, quantita' versata col suo lotto, componenti " +
            "scalati in proporzione, chiusura a saldo."
    "ricevimento" ->
        "Scelta del fornitore, ordini aperti col residuo, spunta di cio' che e' " +
            "arrivato (anche col codice del fornitore), lotti nuovi con scadenza, bolla di carico."
    "movimentazione" ->
        "Scelta della causale e dei magazzini, lettura dell'ubicazione di partenza " +
            "e di arrivo, righe articolo con quantita', registrazione."
    "inventario" ->
        "Scelta dell'area, conteggio ubicazione per ubicazione (interrompibile), " +
            "aggiunta della merce trovata fuori posto, anteprima delle differenze."
    "carico-mezzo" ->
        "Elenco dei colli pronti, spunta per lettura del codice del collo, carico " +
            "sul mezzo."
    else -> null
}

/** L'icona per tornare alla pagina precedente. */
@Composable
private fun PaginaIndietro() = Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Indietro")
