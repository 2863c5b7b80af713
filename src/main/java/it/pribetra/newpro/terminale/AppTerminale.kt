/*
 * Builds the terminal's Compose navigation. One remembered controller drives every route, and each
 * screen only gets callbacks that push a route or pop the back stack. The start route depends on
 * whether Archivio reports an open session, and ClientHttp gets a callback that returns the user
 * to the login route. Home opens function routes by code: three of them are lists whose items open
 * a detail route with a numeric id, and the rest are single screens. Login, logout and session
 * expiry all pop entries so that Back cannot cross them.
 */
package it.pribetra.newpro.terminale

import androidx.compose.runtime.Composable
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import it.pribetra.newpro.terminale.dati.Archivio
import it.pribetra.newpro.terminale.dati.StatoApp
import it.pribetra.newpro.terminale.rete.ClientHttp
import it.pribetra.newpro.terminale.ui.schermate.SchermataAccesso
import it.pribetra.newpro.terminale.ui.schermate.SchermataAvanzamento
import it.pribetra.newpro.terminale.ui.schermate.SchermataBuoni
import it.pribetra.newpro.terminale.ui.schermate.SchermataBuono
import it.pribetra.newpro.terminale.ui.schermate.SchermataCaricoMezzo
import it.pribetra.newpro.terminale.ui.schermate.SchermataConteggio
import it.pribetra.newpro.terminale.ui.schermate.SchermataDisponibilita
import it.pribetra.newpro.terminale.ui.schermate.SchermataHome
import it.pribetra.newpro.terminale.ui.schermate.SchermataImpostazioni
import it.pribetra.newpro.terminale.ui.schermate.SchermataInCostruzione
import it.pribetra.newpro.terminale.ui.schermate.SchermataInventario
import it.pribetra.newpro.terminale.ui.schermate.SchermataMatricole
import it.pribetra.newpro.terminale.ui.schermate.SchermataMovimentazione
import it.pribetra.newpro.terminale.ui.schermate.SchermataPrelievo
import it.pribetra.newpro.terminale.ui.schermate.SchermataPrelievoDettaglio
import it.pribetra.newpro.terminale.ui.schermate.SchermataRicevimento
import it.pribetra.newpro.terminale.ui.schermate.SchermataRintracciabilita
import it.pribetra.newpro.terminale.ui.schermate.SchermataVersamento

/**
 * Grafo di navigazione del terminale. La rotta "funzione/{codice}" usa il
 * codice della funzione (es. "inventario") per scegliere la schermata; i
 * codici non gestiti mostrano la schermata "in costruzione".
 */
@Composable
fun AppTerminale() {
    // The controller survives recompositions; the ClientHttp callback assigned below is replaced
    // on each recomposition but always closes over this same controller.
    val navigatore = rememberNavController()
    // Sessione scaduta: torna all'accesso svuotando lo stack
    ClientHttp.suSessioneScaduta = {
        navigatore.navigate(Rotte.ACCESSO) {
            // Popping inclusively up to the graph's start destination removes every entry, so
            // after expiry Back from the login screen leaves the app instead of reopening a screen
            // that needed the session.
            popUpTo(navigatore.graph.startDestinationId) { inclusive = true }
        }
    }
    // With an open session the graph starts directly at HOME and the login screen is never shown.
    val partenza = if (Archivio.sessioneAperta) Rotte.HOME else Rotte.ACCESSO
    NavHost(navigatore, startDestination = partenza) {
        composable(Rotte.ACCESSO) {
            // Removing ACCESSO inclusively leaves HOME at the bottom of the stack, so Back from
            // home does not return to the login form.
            SchermataAccesso(suEntrato = {
                navigatore.navigate(Rotte.HOME) { popUpTo(Rotte.ACCESSO) { inclusive = true } }
            })
        }
        composable(Rotte.HOME) {
            // On logout HOME is popped inclusively before ACCESSO is pushed. Whether the app
            // started at HOME or came through login, the stack ends with ACCESSO alone.
            SchermataHome(
                suFunzione = { codice -> navigatore.navigate(Rotte.funzione(codice)) },
                suImpostazioni = { navigatore.navigate(Rotte.IMPOSTAZIONI) },
                suUscita = {
                    navigatore.navigate(Rotte.ACCESSO) { popUpTo(Rotte.HOME) { inclusive = true } }
                }
            )
        }
        // A missing or non-numeric "id" becomes 0 instead of failing: "12" gives 12, while "x"
        // makes toIntOrNull return null, so the screen gets 0. The prelievo and buono routes below
        // parse their id the same way.
        composable(Rotte.CONTEGGIO) { voce ->
            val id = voce.arguments?.getString("id")?.toIntOrNull() ?: 0
            SchermataConteggio(
                documentoId = id,
                suIndietro = { navigatore.popBackStack() },
            )
        }
        composable(Rotte.PRELIEVO) { voce ->
            val id = voce.arguments?.getString("id")?.toIntOrNull() ?: 0
            SchermataPrelievoDettaglio(documentoId = id) { navigatore.popBackStack() }
        }
        composable(Rotte.BUONO) { voce ->
            val id = voce.arguments?.getString("id")?.toIntOrNull() ?: 0
            SchermataBuono(buonoId = id) { navigatore.popBackStack() }
        }
        composable(Rotte.IMPOSTAZIONI) {
            SchermataImpostazioni(suIndietro = { navigatore.popBackStack() })
        }
        // A missing "codice" argument becomes an empty string, which matches no branch and ends in
        // the placeholder screen.
        composable(Rotte.FUNZIONE) { voce ->
            val codice = voce.arguments?.getString("codice").orEmpty()
            val contesto = StatoApp.contesto.value
            // The placeholder's title comes from the loaded context's function list. With no
            // context or no matching code it falls back to the code itself, so an unknown code
            // "etichette" is shown as "etichette".
            val titolo = contesto?.funzioni?.firstOrNull { it.codice == codice }?.titolo ?: codice
            // Codes are matched as exact strings. The three list screens push their detail route
            // on top of this entry, so Back from a detail returns to the list.
            when (codice) {
                "inventario" -> SchermataInventario(
                    suApri = { id -> navigatore.navigate(Rotte.conteggio(id)) },
                    suIndietro = { navigatore.popBackStack() }
                )
                "prelievo" -> SchermataPrelievo(
                    suApri = { id -> navigatore.navigate(Rotte.prelievoDoc(id)) },
                    suIndietro = { navigatore.popBackStack() }
                )
                "prelievo-materiali" -> SchermataBuoni(
                    suApri = { id -> navigatore.navigate(Rotte.buono(id)) },
                    suIndietro = { navigatore.popBackStack() }
                )
                "ricevimento" -> SchermataRicevimento(suIndietro = { navigatore.popBackStack() })
                "versamento" -> SchermataVersamento(suIndietro = { navigatore.popBackStack() })
                "carico-mezzo" -> SchermataCaricoMezzo(suIndietro = { navigatore.popBackStack() })
                "avanzamento" -> SchermataAvanzamento(suIndietro = { navigatore.popBackStack() })
                "disponibilita" -> SchermataDisponibilita(suIndietro = { navigatore.popBackStack() })
                "movimentazione" -> SchermataMovimentazione(suIndietro = { navigatore.popBackStack() })
                "matricole" -> SchermataMatricole(suIndietro = { navigatore.popBackStack() })
                "rintracciabilita" -> SchermataRintracciabilita(suIndietro = { navigatore.popBackStack() })
                else -> SchermataInCostruzione(codice, titolo) { navigatore.popBackStack() }
            }
        }
    }
}
