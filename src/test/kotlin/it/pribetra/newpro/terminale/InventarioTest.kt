package it.pribetra.newpro.terminale

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import it.pribetra.newpro.terminale.rete.ApriConteggioReq
import it.pribetra.newpro.terminale.rete.ClientHttp
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** Inventory: counting an area, goods out of place, preview and adjustment; the list of counts. */
@Config(qualifiers = "w400dp-h2400dp")
class InventarioTest : ProvaApp() {

    private fun leggi(codice: String) = leggi("Leggi l'articolo", codice)

    private fun conta(codice: String, quantita: String) {
        leggi(codice)
        aspetta("Contata")
        if (quantita.isNotEmpty()) regola.onNodeWithText("Contata").performTextInput(quantita)
        regola.onNodeWithText("Conferma").performClick()
    }

    @Test
    fun contaUnAreaERettifica() {
        apri("Inventario")
        aspetta("Corsia A").performClick()
        aspetta("Righe contate: 0 di 7")

        conta("DADO-M8", "734")
        aspetta("Righe contate: 1 di 7")
        // An empty quantity is refused without a call.
        conta("VITE-M8", "")
        aspetta("Scrivi la quantità contata.")
        conta("STAFFA-10", "20")
        aspetta("Righe contate: 2 di 7")
        // An article that is not in the count is added as goods found out of place.
        leggi("OLIO-5L")
        aspetta("Merce trovata fuori posto: OLIO-5L")
        regola.onNodeWithText("Ubicazione").performTextInput("A-03-01")
        regola.onNodeWithText("Quantità").performTextInput("4")
        regola.onNodeWithText("Aggiungi").performClick()
        aspetta("Righe contate: 3 di 8")

        aspetta("Anteprima rettifica")
        regola.onNodeWithText("Anteprima rettifica").performClick()
        aspetta("2 righe · in più 4 · in meno 2")
        aspetta("STAFFA-10 A-02-02 22 → 20 (-2)")
        aspetta("Consolida")
        regola.onNodeWithText("Consolida").performClick()
        aspetta("Rettifica RI-3 con 2 righe.")
        aspetta("Conteggio in sola consultazione.")
        assertTrue(vede("rettifica RI-3", sottostringa = true))
        assertFalse(vede("Leggi l'articolo"))
        assertFalse(vede("Anteprima rettifica"))

        // The stand-in's stock now is what was counted: a new count of the area shows it.
        val righe = runBlocking {
            val api = ClientHttp.api()
            val id = api.apriConteggio(ApriConteggioReq(1, 1, "2025", LocalDate.now().toString())).body()!!.id!!
            api.conteggio(id).body()!!.righe
        }
        assertEquals(20.0, righe.single { it.articoloCodice == "STAFFA-10" }.giacenza, 1e-9)
        assertEquals(4.0, righe.single { it.articoloCodice == "OLIO-5L" }.giacenza, 1e-9)
        assertEquals(734.0, righe.single { it.articoloCodice == "DADO-M8" }.giacenza, 1e-9)
    }

    @Test
    fun elencoConteggiEErrori() {
        // The first view's answer, come after the one of the view chosen next, does not replace it.
        rispostaTardiva("GET api/logistica/inventario", mapOf("vista" to "aperti"), { apri("Inventario") }, "Rettificati", "rettifica RI-2")
        regola.onNodeWithText("In corso").performClick()
        // The open count 701 shows its progress and its differences; a tap opens it.
        aspetta("1/3")
        aspetta("1 differenze")
        aspetta("Corsia B - vernici").performClick()
        aspetta("Righe contate: 1 di 3")
        assertTrue(vede("-2"))
        // An unknown code is refused by the server and the out-of-place card stays.
        leggi("NONESISTE")
        aspetta("Merce trovata fuori posto: NONESISTE")
        regola.onNodeWithText("Quantità").performTextInput("1")
        regola.onNodeWithText("Aggiungi").performClick()
        aspetta("Codice «NONESISTE» non riconosciuto.")
        assertTrue(vede("Merce trovata fuori posto: NONESISTE"))

        // The adjusted count 702 is listed under "Rettificati" with its document and opens read-only.
        indietro()
        aspetta("Rettificati").performClick()
        aspetta("rettifica RI-2").performClick()
        aspetta("Conteggio in sola consultazione.")
        assertFalse(vede("Leggi l'articolo"))
        assertFalse(vede("Anteprima rettifica"))
    }
}
