/*
 * Checks goods receiving from two sides: an end-to-end run through MainActivity against the
 * per-test server that ProvaApp starts and logs into, and a direct call to righeArrivate. The UI
 * test reads stock and open order rows straight from the API before and after acting on screen, so
 * it asserts changes rather than the seed values. The pure test passes righeArrivate the order
 * plus four maps, keyed by order row id, of typed quantities, lots, expiries and carton weights.
 */
package it.pribetra.newpro.terminale

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import it.pribetra.newpro.terminale.rete.ClientHttp
import it.pribetra.newpro.terminale.rete.OrdineDaRicevere
import it.pribetra.newpro.terminale.rete.RigaDaRicevere
import it.pribetra.newpro.terminale.ui.schermate.righeArrivate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** Ricevimento: fornitore, righe arrivate (parziale, lotto nuovo con scadenza), registrazione. */
@Config(qualifiers = "w400dp-h1600dp")
class RicevimentoTest : ProvaApp() {

    /**
     * Calls the API with the session ProvaApp opened, without the UI; the !! makes an empty body
     * fail the test.
     */
    private fun giacenza(codice: String) = runBlocking { ClientHttp.api().disponibilitaTerminale(codice).body()!! }

    @Test
    fun riceveDueFornitori() {
        // Read before the screen is opened, so the assertions below compare deltas: screws + 1000,
        // brackets + 50.
        val viti = giacenza("VITE-M8").giacenza
        val staffe = giacenza("STAFFA-10").giacenza
        apri("Ricevimento merce")
        aspetta("Colorificio Adriatico Spa")
        regola.onNodeWithText("Cerca il fornitore").performTextInput("ferr")
        // Typing "ferr" filters the list; waiting for the other supplier to vanish shows that the
        // filter has been applied.
        regola.waitUntil(10_000) { !vede("Colorificio Adriatico Spa") }
        aspetta("Ferramenta Lombarda Srl").performClick()
        aspetta("OF-401 del 01/03/2025")
        // Nothing ticked: nothing is sent.
        regola.onNodeWithText("Registra il ricevimento").performClick()
        aspetta("Indicare la quantità arrivata di almeno una riga.")

        // The supplier's code opens its row with the whole residual; part of it arrived.
        leggi("Leggi l'articolo o il codice del fornitore", "FE-ST10")
        // The read filled the field with the whole residual, 150; replacing it with 50 leaves 150
        // − 50 = 100 open, which is checked on screen and through the API below.
        aspetta("150").performTextReplacement("50")
        // Tapping the row ticks it with its residual, 1000, which is then shown.
        aspetta("Vite TE M8x30 zincata").performClick()
        aspetta("1000")
        regola.onNodeWithText("Riferimento della bolla del fornitore").performTextInput("DDT 77")
        regola.onNodeWithText("Registra il ricevimento").performClick()
        aspetta("Ricevuto: documento BC-13")
        // The fully received row is no longer open; the other shows what remains.
        aspetta("100 PZ")
        assertFalse(vede("Vite TE M8x30 zincata"))
        assertEquals(viti + 1000, giacenza("VITE-M8").giacenza, 1e-9)
        assertEquals(staffe + 50, giacenza("STAFFA-10").giacenza, 1e-9)
        // Only row 4002 stays open: the screw row was fully received.
        val righe = runBlocking { ClientHttp.api().ordiniDaRicevere(1, 1).body()!! }.flatMap { it.righe }
        assertEquals(listOf(4002), righe.map { it.rigaId })
        assertEquals(100.0, righe[0].residuo, 1e-9)

        // A new lot with its expiry for the article by lots of another supplier.
        regola.onNodeWithContentDescription("Indietro").performClick()
        // Clearing the filter brings back every supplier with open orders.
        regola.onNodeWithText("Cerca il fornitore").performTextReplacement("")
        aspetta("Colorificio Adriatico Spa").performClick()
        aspetta("Vernice bianca RAL 9010").performClick()
        aspetta("Lotto").performTextInput("V2599")
        regola.onNodeWithText("Scadenza del lotto (aaaa-mm-gg)").performTextInput("2027-01-31")
        regola.onNodeWithText("Registra il ricevimento").performClick()
        aspetta("Ricevuto: documento BC-14")
        aspetta("Nessun ordine da ricevere.")
        // single fails if V2599 is on no position or on more than one.
        val lotto = giacenza("VERN-9010").posizioni.single { it.lotto == "V2599" }
        assertEquals(60.0, lotto.quantita, 1e-9)
        // take(10) keeps only the date, should the server add a time.
        assertEquals("2027-01-31", lotto.scadenzaLotto?.take(10))
    }

    @Test
    fun soloLeRigheConQuantita() {
        val ordine = OrdineDaRicevere(
            1, righe = listOf(
                RigaDaRicevere(1, articoloId = 5, prezzo = 2.5, sconto1 = 10.0),
                RigaDaRicevere(2), RigaDaRicevere(3), RigaDaRicevere(4)
            )
        )
        // Row 1 passes with "2,5" read as 2.5; the empty, zero and non-numeric quantities of rows
        // 2–4 drop their rows. The lot is trimmed, a blank expiry becomes null, and each carton
        // line is parsed with a comma as the decimal mark.
        val righe = righeArrivate(
            listOf(ordine),
            mapOf(1 to "2,5", 2 to "", 3 to "0", 4 to "abc"),
            mapOf(1 to " L1 "), mapOf(1 to " "), mapOf(1 to "1\n1,5")
        )
        assertEquals(1, righe.size)
        val r = righe[0]
        assertEquals(1, r.rigaOrdineId)
        assertEquals(2.5, r.quantita, 1e-9)
        assertEquals("L1", r.lotto)
        assertNull(r.scadenzaLotto)
        assertEquals(listOf(1.0, 1.5), r.quantitaEtichette)
        // Article, price and discount come from the order row, not from the maps.
        assertTrue(r.articoloId == 5 && r.prezzo == 2.5 && r.sconto1 == 10.0)
        // Without carton weights none are sent.
        assertNull(righeArrivate(listOf(ordine), mapOf(1 to "3"), emptyMap(), emptyMap(), emptyMap())[0].quantitaEtichette)
    }
}
