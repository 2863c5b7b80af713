package it.pribetra.newpro.terminale

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** Rintracciabilità: lotto dal fornitore al prodotto, altri lotti dell'articolo, codice sconosciuto. */
@Config(qualifiers = "w400dp-h1600dp")
class RintracciabilitaTest : ProvaApp() {

    private fun leggi(codice: String) = leggi("Codice della merce o numero di lotto", codice)

    private fun posto(testo: String) =
        aspetta(testo).let { regola.onAllNodesWithText(testo, useUnmergedTree = true)[0].fetchSemanticsNode().boundsInRoot }

    @Test
    fun lottoDalFornitoreAlProdotto() {
        apri("Rintracciabilità")
        // L'articolo senza lotto: il messaggio del server e i lotti da scegliere.
        leggi("VERN-9010")
        aspetta("Scegliere un lotto di VERN-9010.")
        aspetta("Lotto V2501").performClick()
        aspetta("VERN-9010 · lotto V2501")
        aspetta("Entrate 45 · Uscite 5 · Restano 40 LT")
        aspetta("Scade il 30/06/2026")
        aspetta("Movimenti (2)")
        assertTrue(posto("20/01/2025 · Ricevimento merce").top < posto("10/02/2025 · Consumo in produzione").top)
        assertTrue(vede("+45") && vede("-5"))

        // La catena: il fornitore sopra, il lotto del prodotto sotto e, rientrato, il cliente che l'ha avuto.
        regola.onNodeWithText("Etichette connesse").performClick()
        val fornitore = posto("Colorificio Adriatico Spa")
        val prodotto = posto("TELAIO-A lotto T2501")
        val cliente = posto("Costruzioni Neri Spa")
        assertTrue(fornitore.top < prodotto.top && prodotto.top < cliente.top)
        assertEquals(with(regola.density) { 14.dp.toPx() }, cliente.left - prodotto.left, 1f)

        // Un altro lotto dell'articolo si apre toccandolo; la vista scelta resta.
        aspetta("Lotto V2502").performClick()
        aspetta("VERN-9010 · lotto V2502")
        aspetta("Entrate 35 · Uscite 0 · Restano 35 LT")
        aspetta("Non è stata trasformata in altre etichette")

        leggi("NIENTE")
        aspetta("Nessun articolo o lotto per «NIENTE».")
        assertTrue(!vede("Lotto V2501"))
        assertTrue(vede("Leggi l'etichetta o scrivi il lotto"))
    }
}
