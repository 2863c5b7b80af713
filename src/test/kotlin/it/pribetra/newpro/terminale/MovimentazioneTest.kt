package it.pribetra.newpro.terminale

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import it.pribetra.newpro.terminale.rete.ClientHttp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.annotation.Config

/**
 * Stock movement between two shelves, as the user does it. The screen is no wider than 320 dp:
 * wider, Robolectric never gets idle on a dialog holding a text field (robolectric#8460).
 */
@Config(qualifiers = "w320dp-h1600dp")
class MovimentazioneTest : ProvaApp() {

    private fun leggi(codice: String) = leggi("Leggi scaffale o articolo", codice)

    private fun registra() {
        regola.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Registra movimentazione"))
        regola.onNodeWithText("Registra movimentazione").performClick()
    }

    private fun sullo(scaffale: String) = runBlocking {
        ClientHttp.api().disponibilitaUbicazione(scaffale).body()!!.righe.associate { it.codice to it.quantita }
    }

    @Test
    fun dueArticoliDaUnoScaffaleAllAltro() {
        apri("Movimentazione")
        // The proposed reason moves within the central warehouse, with a destination.
        aspetta("Causale: Spostamento tra", sottostringa = true)
        registra()
        aspetta("Non c'è niente da spostare.")

        leggi("A-01-02"); aspetta("Partenza: A-01-02")
        leggi("B-02-02"); aspetta("Arrivo: B-02-02")
        // A row read, then removed.
        leggi("STAFFA-10"); aspetta("STAFFA-10")
        regola.onAllNodesWithContentDescription("Rimuovi riga")[0].performClick()
        regola.waitUntil(10_000) { !vede("STAFFA-10") }

        leggi("DADO-M8.5"); aspetta("DADO-M8: aggiunto")
        // VITE-M8 lies in A-01-01 and A-01-02: the user picks one, with the quantity in boxes of 100.
        leggi("VITE-M8"); aspetta("VITE-M8 — da dove?")
        regola.onNodeWithText("A-01-02").performClick()
        regola.onNodeWithText("Quantità in CF (1 CF = 100 PZ)").performTextInput("0,2")
        regola.onNodeWithText("Aggiungi").performClick()
        aspetta("VITE-M8: aggiunto")
        regola.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("20 PZ"))

        registra()
        aspetta("Registrato: documento MV-6")
        assertEquals(mapOf("DADO-M8" to 729.0, "VITE-M8" to 160.0), sullo("A-01-02"))
        assertEquals(mapOf("VERN-9010" to 10.0, "DADO-M8" to 5.0, "VITE-M8" to 20.0), sullo("B-02-02"))
        assertEquals(22.0, sullo("A-02-02")["STAFFA-10"])
        assertFalse(vede("5 PZ"))

        // Coming back, the last run's reason is resumed.
        indietro()
        aspetta("Disponibilità") // home
        apri("Movimentazione")
        aspetta("Ripresi dall'ultimo giro: Spostamento tra scaffali")
    }

    @Test
    fun senzaDestinazioneLoScaffaleCambiaEIlLottoEntraSubito() {
        apri("Movimentazione")
        aspetta("Causale:", sottostringa = true).performClick()
        aspetta("Scarico per rottura").performClick()
        aspetta("Causale: Scarico per rott")
        // Without a destination a second shelf replaces the first.
        leggi("A-01-02"); aspetta("Partenza: A-01-02")
        leggi("B-02-01"); aspetta("Partenza: B-02-01")
        // A lot read goes in at once, from the first place holding it, though it lies in two.
        leggi("VERN-9010.V2502.4"); aspetta("VERN-9010: aggiunto (per lotto)")
        leggi("XYZ-999"); aspetta("Codice «XYZ-999» non riconosciuto.")
        registra()
        aspetta("Registrato: documento MV-6")
        val lotti = runBlocking { ClientHttp.api().disponibilitaUbicazione("B-02-01").body()!! }.righe.associate { it.lotto to it.quantita }
        assertEquals(mapOf("V2501" to 40.0, "V2502" to 21.0), lotti)

        // A row read while the registration is on its way is not sent, and stays for the next one.
        leggi("VERN-9010.V2502.2"); aspetta("Righe da spostare: 1")
        trattenendo("POST api/logistica/movimentazione", azione = { registra() }) {
            leggi("VERN-9010.V2501.3"); aspetta("Righe da spostare: 2")
        }
        aspetta("Registrato: documento MV-7")
        aspetta("Righe da spostare: 1")
    }
}
