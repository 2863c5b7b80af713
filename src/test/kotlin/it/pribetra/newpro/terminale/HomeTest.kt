package it.pribetra.newpro.terminale

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import it.pribetra.newpro.terminale.dati.Esito
import it.pribetra.newpro.terminale.dati.chiamaApi
import it.pribetra.newpro.terminale.rete.ClientHttp
import it.pribetra.newpro.terminale.ui.StatoLavoro
import it.pribetra.newpro.terminale.ui.statoDaAvanzamento
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** Home as the user sees it: functions, counts, context switches, quick read, navigation. */
@Config(qualifiers = "w400dp-h2000dp") // every function button on screen, down to the last one
class HomeTest : ProvaApp("anna", "anna1", "NP1") {

    @Test
    fun homeFunzioniContestoELettura() {
        aspetta("Officine Rossi · Sede di Brescia")
        // Every function of the server, in its order, then the footer with the server's version.
        val titoli = listOf("Inventario", "Prelievo", "Prelievo materiali", "Ricevimento merce",
            "Versamento produzione", "Carico mezzo", "Avanzamento produzione", "Disponibilità",
            "Movimentazione", "Matricole", "Rintracciabilità", "Stampa etichette")
        val alti = titoli.map { regola.onNodeWithText(it).fetchSemanticsNode().positionInRoot.y }
        assertEquals(alti.sorted(), alti)
        aspetta("modulo logistica attivo", sottostringa = true)
        val lavoro = runBlocking { (chiamaApi { ClientHttp.api().mioLavoro() } as Esito.Ok).valore }
        assertTrue(lavoro.daFare > 0)
        aspetta("Da fare: ${lavoro.daFare}", sottostringa = true)

        // Two reads in the quick field: the last one shows.
        listOf("VITE-M8", "DADO-M8").forEach { leggi("Leggi un codice", it) }
        aspetta("Letto: DADO-M8")
        assertFalse(vede("Letto: VITE-M8"))

        // Each function opens its screen and Back returns; the one the app does not know is "in costruzione".
        titoli.forEach { t ->
            apri(t)
            if (t == "Stampa etichette") assertTrue(vede("Non in questa versione dell'app"))
            indietro()
            aspetta("modulo logistica attivo", sottostringa = true)
        }

        // The terminal picked shows on its chip at once; another company clears it.
        aspetta("Terminale —").performClick()
        aspetta("T02").performClick()
        aspetta("T02")
        assertFalse(vede("Terminale —"))
        aspetta("Società: Officine Rossi").performClick()
        aspetta("Legnami Bianchi").performClick()
        aspetta("Legnami Bianchi · Stabilimento di Udine")
        aspetta("Terminale —")
        assertFalse(vede("T02"))
    }

    @Test
    fun statoDeiLavori() {
        assertEquals(StatoLavoro.DaFare, statoDaAvanzamento(0, 0))
        assertEquals(StatoLavoro.DaFare, statoDaAvanzamento(0, 4))
        assertEquals(StatoLavoro.Iniziato, statoDaAvanzamento(2, 4))
        assertEquals(StatoLavoro.Iniziato, statoDaAvanzamento(2, 0))
        assertEquals(StatoLavoro.Finito, statoDaAvanzamento(4, 4))
        assertEquals(StatoLavoro.Finito, statoDaAvanzamento(5, 4))
    }
}
