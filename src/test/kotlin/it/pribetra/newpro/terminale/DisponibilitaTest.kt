package it.pribetra.newpro.terminale

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import it.pribetra.newpro.terminale.rete.ClientHttp
import it.pribetra.newpro.terminale.ui.schermate.numeroIta
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** Availability by description, article code, lot and shelf, as the user reads them. */
@Config(qualifiers = "w400dp-h1600dp")
class DisponibilitaTest : ProvaApp() {

    private val anno = LocalDate.now().year.toString()

    private fun leggi(codice: String) = leggi("Leggi articolo o scaffale, o scrivi la descrizione", codice)

    @Test
    fun descrizioneArticoloLottoScaffaleSconosciuto() {
        apri("Disponibilità")

        // Part of a description: two candidates, the chosen one shows its figures and places.
        leggi("zincat")
        aspetta("2 trovati per descrizione", sottostringa = true)
        assertTrue(vede("VITE-M8"))
        aspetta("DADO-M8").performClick()
        aspetta("Disponibile")
        assertTrue(vede("750 PZ") && vede("734 PZ") && vede("Reparto produzione"))

        // An article code: the figures are those the stand-in computes from stock and open documents.
        leggi("VITE-M8")
        aspetta("Vite TE M8x30 zincata")
        val d = runBlocking { ClientHttp.api().disponibilitaTerminale("VITE-M8", anno).body()!! }
        assertEquals(780.0, d.giacenza, 1e-9)
        listOf(d.giacenza, d.inUscita, d.inArrivo, d.disponibile).forEach { assertTrue(vede("${numeroIta(it)} PZ")) }
        assertTrue(vede("scorta 200") && vede("500 PZ") && vede("E-01-02") && vede("Magazzino esterno"))

        // A lot finds its article, says so, and lists only that lot's places.
        leggi("V2502")
        aspetta("Lotto letto: V2502")
        assertTrue(vede("Codice riconosciuto come lotto") && vede("B-02-02"))
        assertFalse(vede("V2501", sottostringa = true))

        // A shelf lists what it holds; touching a row opens that article.
        leggi("A-02-01")
        aspetta("Scaffale A-02-01 — 1 articoli, 38 in tutto")
        aspetta("PANN-120 · GR").performClick()
        aspetta("Disponibile")
        assertFalse(vede("Scaffale A-02-01", sottostringa = true))

        // Unknown: the server's message.
        leggi("XYZ-999")
        aspetta("Nessuno scaffale o articolo per «XYZ-999».")
    }

    @Test
    fun contatoreSceltoPoiTolto() {
        apri("Disponibilità")
        leggi("STAFFA-10")
        aspetta("Impegnato da clienti").performClick()
        aspetta("● ")
        val d = runBlocking { ClientHttp.api().disponibilitaTerminale("STAFFA-10", anno, 1).body()!! }
        assertEquals(d.giacenza - d.contatori.first { it.id == 1 }.quantita, d.disponibile, 1e-9)
        aspetta("${numeroIta(d.disponibile)} PZ")
        regola.onNodeWithText("Impegnato da clienti").performClick()
        regola.waitUntil(10_000) { !vede("● ") }
    }
}
