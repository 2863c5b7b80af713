package it.pribetra.newpro.terminale

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import it.pribetra.newpro.terminale.dati.CodaOffline
import it.pribetra.newpro.terminale.rete.ClientHttp
import it.pribetra.newpro.terminale.rete.ConfermaRigaPrelievoReq
import it.pribetra.newpro.terminale.rete.DettaglioPrelievo
import it.pribetra.newpro.terminale.rete.RigaPrelievo
import it.pribetra.newpro.terminale.ui.schermate.conferma
import it.pribetra.newpro.terminale.ui.schermate.numeroIt
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** Prelievo: coda per vista, documento letto, righe confermate nel collo, coda offline, chiusura. */
@Config(qualifiers = "w400dp-h1600dp")
class PrelievoTest : ProvaApp() {

    @Test
    fun documentoLettoColloRigheEChiusura() {
        // The first view's answer, come after the one of the view chosen next, does not replace it.
        rispostaTardiva("GET api/logistica/prelievo", mapOf("vista" to "aperti"), { apri("Prelievo") }, "Storico", "PR-1043")
        aspetta("Da iniziare").performClick()
        regola.waitUntil(10_000) { !vede("PR-1043") }
        aspetta("PR-1041")
        assertTrue(vede("PR-1045") && !vede("PR-1042"))
        // PR-1045 is in PR-10451's number: the one read opens.
        leggi("Leggi il codice del documento", "PR-10451")
        aspetta("Doc. PR-10451")
        regola.onNodeWithContentDescription("Indietro").performClick()
        leggi("Leggi il codice del documento", "PR-9999")
        aspetta("Nessun documento in coda per «PR-9999».")
        leggi("Leggi il codice del documento", "PR-1041")
        aspetta("Doc. PR-1041")

        // Un collo nuovo, due articoli letti e confermati dentro (il secondo con la quantità letta).
        aspetta("Nuovo collo").performClick()
        aspetta("Collo 1 aperto.")
        val campo = "Leggi collo, articolo o scaffale"
        leggi(campo, "VITE-M8")
        aspetta("Conferma").performClick()
        aspetta("Righe preparate: 1 di 4")
        leggi(campo, "DADO-M8.60")
        aspetta("Conferma").performClick()
        aspetta("Riga confermata nel collo 1. Prelevati 60 su 100.")
        aspetta("Collo 1 (2)")
        leggi(campo, "STAFFA-10")
        aspetta("L'articolo STAFFA-10 non è in PR-1041.")

        // Senza rete la riga resta sul terminale e arriva una volta sola quando il server torna.
        leggi(campo, "VERN-9010.V2501.5")
        val pulsante = aspetta("Conferma")
        senzaRete {
            pulsante.performClick()
            aspetta("Rete assente: la riga è salvata sul terminale e partirà da sola.")
            assertEquals(listOf("prelievo-101-riga-1003"), CodaOffline.inAttesa.value.map { it.id })
        }
        runBlocking { assertEquals(1, CodaOffline.invia()); assertEquals(0, CodaOffline.invia()) }

        aspetta("Chiudi documento").performClick()
        aspetta("Documento già preparato: sola consultazione.")
        assertTrue(vede("Righe preparate: 3 di 4") && !vede(campo) && !vede("Nuovo collo"))
        regola.onNodeWithContentDescription("Indietro").performClick()
        aspetta("PR-1045")
        assertFalse(vede("PR-1041"))
    }

    @Test
    fun regoleDellaConferma() {
        val occupato = mutableStateOf(false)
        val colloAttivo = mutableStateOf<Int?>(501)
        val doc = mutableStateOf<DettaglioPrelievo?>(null)
        val errore = mutableStateOf<String?>(null)
        val avviso = mutableStateOf<String?>(null)
        val apertaId = mutableStateOf<Int?>(1012)
        val quantita = mutableStateOf("12,5")
        val lotto = mutableStateOf("")
        val ubicazione = mutableStateOf(" ")
        val riga = RigaPrelievo(1012, articoloCodice = "STAFFA-10", quantita = 20.0)
        fun conferma() = runBlocking {
            coroutineScope { conferma(this, 102, occupato, colloAttivo, doc, errore, avviso, apertaId, quantita, lotto, ubicazione, riga) }
        }

        // Fuori rete: la virgola vale punto, i campi vuoti vanno nulli, il collo è quello attivo.
        senzaRete {
            conferma()
            val op = CodaOffline.inAttesa.value.single()
            assertEquals("api/logistica/prelievo/102/riga", op.percorso)
            assertEquals(ConfermaRigaPrelievoReq(1012, 12.5, null, null, null, 501),
                ClientHttp.json.decodeFromString(ConfermaRigaPrelievoReq.serializer(), op.corpo))
            assertEquals(null to null, errore.value to apertaId.value)
        }
        runBlocking { assertEquals(1, CodaOffline.invia()) }

        // La stessa conferma ripetuta (risposta persa) non si conta due volte.
        apertaId.value = 1012
        conferma()
        assertEquals("Riga già confermata nel collo 1: nessuna modifica.", avviso.value)
        val r = doc.value!!.righe.first { it.id == 1012 }
        assertEquals(Triple(501, 1, 12.5), Triple(r.colloId, r.colloNumero, r.quantita))
        assertEquals(false, occupato.value)

        // Le quantità: al più tre decimali, senza zeri finali, con la virgola.
        assertEquals(listOf("3", "1,25", "0,333"), listOf(3.0004, 1.25, 1.0 / 3).map { numeroIt(it) })
    }
}
