/*
 * Checks material picking vouchers two ways: through the screens, and by calling the screen
 * functions directly. In the UI test, stock is read from the server before any confirmation, so
 * the final checks compare stock before and after. One row is corrected by hand, the others are
 * confirmed together, and the list counters are checked again on the way back. The second test
 * replaces screen state with `mutableStateOf` holders, runs `ConfermaRiga` and then
 * `confermaBuonoBlocco` in that order, and reads the holders afterwards.
 */
package it.pribetra.newpro.terminale

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import it.pribetra.newpro.terminale.rete.ClientHttp
import it.pribetra.newpro.terminale.rete.DettaglioBuono
import it.pribetra.newpro.terminale.rete.RigaBuono
import it.pribetra.newpro.terminale.ui.schermate.ConfermaRiga
import it.pribetra.newpro.terminale.ui.schermate.caricaBuonoEsito
import it.pribetra.newpro.terminale.ui.schermate.confermaBuonoBlocco
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** Buoni di prelievo materiali: coda coi conteggi, una riga corretta e confermata, il resto in blocco. */
@Config(qualifiers = "w400dp-h1600dp")
class BuoniTest : ProvaApp() {

    /**
     * Sums the quantity of every row on the shelf whose article code and lot both match, so it
     * gives one figure to compare before and after. `!!` fails the test at once if the server
     * answers without a body.
     */
    private fun giacenza(scaffale: String, articolo: String, lotto: String = "") = runBlocking {
        ClientHttp.api().disponibilitaUbicazione(scaffale).body()!!.righe
            .filter { it.codice == articolo && it.lotto == lotto }.sumOf { it.quantita }
    }

    @Test
    fun rigaCorrettaPoiConfermaTutte() {
        apri("Prelievo materiali")
        aspetta("Da preparare (1)")
        assertTrue(vede("In preparazione (1)") && vede("Preparati (1)") && vede("Tutti (3)"))
        // Both readings are taken before anything is confirmed; the asserts at the end check only
        // the amount removed, not absolute stock.
        val vernice = giacenza("B-02-01", "VERN-9010", "V2501")
        val viti = giacenza("A-01-01", "VITE-M8")

        aspetta("BP-301").performClick()
        aspetta("Preleva tutto")
        aspetta("VERN-9010").performClick()
        regola.onNodeWithText("Quantità").performTextReplacement("4")
        regola.onNodeWithText("Lotto").performTextReplacement("V2501")
        regola.onNodeWithText("Conferma").performClick()
        // After one of the three rows is confirmed, the block button counts the rest: 3 − 1 = 2
        // remaining.
        aspetta("Righe prelevate: 1 di 3")
        assertTrue(vede("Conferma tutte (2 rim.)") && vede("B-02-01 · lotto V2501 · prelevati 4"))

        // Reading an article that is not on this voucher only gives a message and leaves the rows
        // as they were.
        leggi("Leggi articolo o scaffale", "STAFFA-10")
        aspetta("L'articolo STAFFA-10 non è in BP-301.")

        regola.onNodeWithText("Conferma tutte (2 rim.)").performClick()
        aspetta("Buono già prelevato: sola consultazione.")
        assertTrue(vede("Righe prelevate: 3 di 3") && vede("Buono BP-301 chiuso."))
        // VERN-9010 loses exactly the 4 typed by hand, and VITE-M8 loses 80 through the block
        // confirmation. The 1e-9 tolerance absorbs rounding in the `Double` sums.
        assertEquals(vernice - 4, giacenza("B-02-01", "VERN-9010", "V2501"), 1e-9)
        assertEquals(viti - 80, giacenza("A-01-01", "VITE-M8"), 1e-9)

        // The list counters move with the closed voucher: "Da preparare" goes from 1 to 0 and
        // "Preparati" from 1 to 2.
        regola.onNodeWithContentDescription("Indietro").performClick()
        aspetta("Preparati (2)")
        assertTrue(vede("Da preparare (0)"))
    }

    @Test
    fun rifiutoDellaRigaEBlocco() {
        // These holders play the part of the screen's state. `apertaId` starts on row 3012 so the
        // test can see whether a refusal closes it.
        val occupato = mutableStateOf(false)
        val errore = mutableStateOf<String?>(null)
        val avviso = mutableStateOf<String?>(null)
        val apertaId = mutableStateOf<Int?>(3012)
        val buono = mutableStateOf<DettaglioBuono?>(null)
        val riga = RigaBuono(3012, articoloCodice = "OLIO-5L", quantita = 1.0, lotto = "O2409", ubicazione = "E-01-01")

        // Un lotto di un altro articolo: si mostra il rifiuto del server, la riga resta aperta e da fare.
        runBlocking {
            // `coroutineScope` returns only after the jobs launched in `this` have finished, so
            // `errore` and `apertaId` are already set when the asserts read them.
            coroutineScope {
                ConfermaRiga(riga, this, 302, occupato, errore, mutableStateOf("1"), mutableStateOf("V2501"),
                    mutableStateOf("E-01-01"), avviso, apertaId, buono)()
            }
        }
        assertEquals("Il lotto V2501 non è dell'articolo OLIO-5L.", errore.value)
        // Comparing pairs checks both facts in one assert: the row is still open, and the busy
        // flag was cleared after the refusal.
        assertEquals(3012 to false, apertaId.value to occupato.value)

        // Il blocco prende il resto come chiesto dal buono, lo chiude e lo ricarica.
        runBlocking { confermaBuonoBlocco(occupato, errore, 302, avviso, { caricaBuonoEsito(302) }, { buono.value = it }) }
        // `buono` is filled only by the callback passed to `confermaBuonoBlocco`, which receives
        // the reloaded voucher.
        val d = buono.value!!
        assertEquals(null, errore.value)
        assertEquals("Buono BP-302 chiuso.", avviso.value)
        // The voucher must be read-only, have a picked quantity on every row, and have released
        // the busy flag.
        assertTrue(d.soloConsultazione && d.righe.all { it.quantitaPrelevata != null } && !occupato.value)
        // The row keeps the voucher's own lot, O2409, and not the V2501 the server refused.
        assertEquals("O2409", d.righe.first { it.id == 3012 }.lotto)
    }
}
