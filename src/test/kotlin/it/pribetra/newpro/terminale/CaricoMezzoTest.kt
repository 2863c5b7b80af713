package it.pribetra.newpro.terminale

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import it.pribetra.newpro.terminale.dati.CodaOffline
import it.pribetra.newpro.terminale.rete.CaricaReq
import it.pribetra.newpro.terminale.rete.ClientHttp
import it.pribetra.newpro.terminale.rete.CodaCarico
import it.pribetra.newpro.terminale.rete.ColloDaCaricare
import it.pribetra.newpro.terminale.ui.schermate.carica
import it.pribetra.newpro.terminale.ui.schermate.segna
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** Carico mezzo: carico leggendo l'etichetta, scarico toccando la riga, spunta accodata senza rete. */
@Config(qualifiers = "w400dp-h1600dp")
class CaricoMezzoTest : ProvaApp() {

    private fun leggi(codice: String) = leggi("Leggi l'etichetta del collo", codice)

    @Test
    fun caricaLeggendoEToglieToccando() {
        // The first view's answer, come after the one of the view chosen next, does not replace it.
        rispostaTardiva("GET api/logistica/carico", mapOf("vista" to "da-caricare"), { apri("Carico mezzo") }, "Caricati", "_CL_000503")
        regola.onNodeWithText("Da caricare").performClick()
        aspetta("_CL_000502")
        aspetta("2 da caricare · 1 caricati")
        leggi("_CL_000502")
        aspetta("1 da caricare · 2 caricati")
        assertTrue(vede("Collo 1 caricato."))
        leggi("_CL_000504")
        aspetta("0 da caricare · 3 caricati")
        aspetta("Nessun collo pronto per il mezzo.")
        // Una lettura non toglie mai dal mezzo; un codice sconosciuto dà il messaggio del server.
        leggi("_CL_000502")
        aspetta("Collo 1 era già caricato.")
        leggi("XYZ")
        aspetta("Collo «XYZ» non riconosciuto.")

        regola.onNodeWithText("Caricati").performClick()
        aspetta("_CL_000504").performClick()
        aspetta("Collo 1 tolto dal mezzo.")
        aspetta("1 da caricare · 2 caricati")

        // Senza rete la spunta resta sul terminale e parte una volta sola quando il server torna.
        regola.onNodeWithText("Da caricare").performClick()
        val collo = aspetta("_CL_000504")
        senzaRete {
            collo.performClick()
            aspetta("Rete assente: il collo 1 è segnato sul terminale.")
            assertEquals(listOf("carico-collo-504"), CodaOffline.inAttesa.value.map { it.id })
        }
        runBlocking { assertEquals(1, CodaOffline.invia()); assertEquals(0, CodaOffline.invia()) }
        regola.onNodeWithText("Tutti").performClick()
        aspetta("0 da caricare · 3 caricati")
        regola.onNodeWithContentDescription("Indietro").performClick()
        aspetta("Disponibilità") // home
    }

    @Test
    fun regoleDellaSpunta() {
        val occupato = mutableStateOf(false)
        val errore = mutableStateOf<String?>(null)
        val avviso = mutableStateOf<String?>(null)
        val vista = mutableStateOf("tutti")
        val coda = mutableStateOf<CodaCarico?>(null)
        // Un collo di un documento ancora in preparazione: il rifiuto del server si mostra e non si accoda.
        runBlocking { coroutineScope { segna(this, occupato, errore, avviso, vista, coda, ColloDaCaricare(501, 1), true) } }
        assertEquals("Nessun collo pronto per il carico fra 501.", errore.value)
        assertTrue(CodaOffline.inAttesa.value.isEmpty())

        // Fuori rete carico e scarico dello stesso collo: resta solo l'ultima spunta.
        senzaRete {
            runBlocking {
                coroutineScope { segna(this, occupato, errore, avviso, vista, coda, ColloDaCaricare(502, 1), true) }
                coroutineScope { segna(this, occupato, errore, avviso, vista, coda, ColloDaCaricare(502, 1), false) }
            }
            val op = CodaOffline.inAttesa.value.single()
            assertEquals("carico-collo-502" to "Carico collo 1 (tolto)", op.id to op.descrizione)
            assertEquals("api/logistica/carico", op.percorso)
            assertEquals(CaricaReq(listOf(502), false), ClientHttp.json.decodeFromString(CaricaReq.serializer(), op.corpo))
        }
        runBlocking {
            assertEquals(1, CodaOffline.invia())
            coroutineScope { carica(this, occupato, errore, vista, coda) }
        }
        assertEquals(2 to 1, coda.value!!.daCaricare to coda.value!!.caricati)
        assertEquals(false, occupato.value)
    }
}
