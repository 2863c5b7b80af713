/*
 * Tests the serial number screen, first through the UI and then by calling its helper functions
 * directly. The UI test searches a text, filters by state, and checks that a single result opens
 * with its history in order. It then repeats the search with no filter and checks a search that
 * finds nothing. The second test checks the date format and the search with a blank text. It also
 * checks that opening a row uses history already in memory, that a second tap closes the row, and
 * that loading history fills or fails the shared `storie` map.
 */
package it.pribetra.newpro.terminale

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import it.pribetra.newpro.terminale.rete.Matricola
import it.pribetra.newpro.terminale.rete.PassaggioMatricola
import it.pribetra.newpro.terminale.ui.schermate.caricaStoria
import it.pribetra.newpro.terminale.ui.schermate.cercaMatricole
import it.pribetra.newpro.terminale.ui.schermate.dataMat
import it.pribetra.newpro.terminale.ui.schermate.apriMatricola
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** Matricole: ricerca, filtri, apertura con la storia, ricerca senza risultati. */
@Config(qualifiers = "w400dp-h1600dp")
class MatricoleTest : ProvaApp() {

    /**
     * Reads a code through the search field whose label is given here.
     */
    private fun leggi(codice: String) = leggi("Numero di serie, o codice dell'articolo", codice)

    /**
     * Waits for the text, then returns the top of the first unmerged node holding it, in root
     * coordinates. A smaller value means higher on screen.
     */
    private fun alto(testo: String) =
        aspetta(testo).let { regola.onAllNodesWithText(testo, useUnmergedTree = true)[0].fetchSemanticsNode().boundsInRoot.top }

    @Test
    fun cercaFiltraApre() {
        apri("Matricole")
        leggi("POMPA")
        aspetta("4 trovate")
        listOf("P300-0001", "P300-0002", "P300-0003", "P300-0004").forEach { assertTrue(it, vede(it)) }

        // Un solo risultato si apre da sé: stato, cliente e documento, storia in ordine di data.
        regola.onNodeWithText("Al cliente").performClick()
        // The "Al cliente" filter leaves one serial number, which opens by itself with its state.
        aspetta("1 trovate")
        assertTrue(vede("PRESSO CLIENTE"))
        aspetta("Idraulica Verdi Snc · DDT-880")
        // The BC-8 entry must appear above the DDT-880 entry in the history.
        assertTrue(alto("BC-8 · Idraulica Nord Spa") < alto("DDT-880 · Idraulica Verdi Snc"))
        assertTrue(vede("entrata") && vede("uscita"))

        // "Tutte" ripete l'ultima ricerca senza filtro; toccare una riga la apre.
        regola.onNodeWithText("Tutte").performClick()
        // "Tutte" brings back all four results of "POMPA".
        aspetta("4 trovate")
        regola.onNodeWithText("P300-0002").performClick()
        // P300-0002 opens with an empty history.
        aspetta("Nessun passaggio registrato.")

        leggi("ZZZ")
        aspetta("Nessuna matricola per «ZZZ».")
        assertTrue(!vede("P300-0001"))
    }

    @Test
    fun regole() {
        // An ISO date-time becomes day/month/year. A text that is not a date, such as "ieri",
        // comes back unchanged.
        assertEquals("20/02/2025", dataMat("2025-02-20T10:30:00"))
        assertEquals("ieri", dataMat("ieri"))
        runBlocking {
            // Testo vuoto: la ricerca non si manda, resta il filtro sullo stato.
            assertEquals(1, cercaMatricole(" ", "cliente").body()!!.totale)
            assertEquals(4, cercaMatricole("", null).body()!!.totale)
            assertEquals(1, cercaMatricole("0003", null).body()!!.totale)
        }
        val aperta = mutableStateOf<Int?>(null)
        val errore = mutableStateOf<String?>(null)
        // Serial number 3 starts with a history already in memory (an empty list), so
        // `apriMatricola` has nothing to fetch.
        val storie = mutableStateMapOf<Int, List<PassaggioMatricola>>(3 to emptyList())
        runBlocking {
            coroutineScope {
                // La storia già in memoria non si richiede; un secondo tocco chiude la riga.
                apriMatricola(aperta, storie, this, errore, Matricola(id = 3))
                assertEquals(3, aperta.value)
                apriMatricola(aperta, storie, this, errore, Matricola(id = 3))
                // A second tap on the same row sets `aperta` back to null.
                assertNull(aperta.value)
            }
            // The stored empty list is still there, so no fetch replaced it.
            assertEquals(emptyList<PassaggioMatricola>(), storie[3])
            coroutineScope { caricaStoria(4, storie, this, errore) }
            // The history of serial number 4 is loaded and stored as two passages, "entrata" then
            // "uscita".
            assertEquals(listOf("entrata", "uscita"), storie[4]!!.map { it.verso })
            coroutineScope { caricaStoria(999, storie, this, errore) }
        }
        // An unknown serial number sets the server's message in `errore` and adds no entry to
        // `storie`.
        assertEquals("Matricola 999 non trovata.", errore.value)
        assertNull(storie[999])
    }
}
