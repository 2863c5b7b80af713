/*
 * Drives the production-progress screen through the app harness: it opens the queue, taps phases,
 * fills fields, taps Dichiara and waits for the shown messages, then reads each phase back from
 * the server API to check the stored totals. The second test calls dichiara directly, giving it
 * fresh mutable states, and reads the error and notice states it sets, after checking how numero
 * formats decimals.
 */
package it.pribetra.newpro.terminale

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import it.pribetra.newpro.terminale.dati.CodaOffline
import it.pribetra.newpro.terminale.rete.CausaleScarto
import it.pribetra.newpro.terminale.rete.ClientHttp
import it.pribetra.newpro.terminale.rete.DichiaraReq
import it.pribetra.newpro.terminale.rete.FaseDaLavorare
import it.pribetra.newpro.terminale.ui.schermate.dichiara
import it.pribetra.newpro.terminale.ui.schermate.numero
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import java.time.LocalTime

/** Avanzamento: buono e minuti su una fase, scarto con causale e fine su un'altra, dichiarazione accodata senza rete. */
@Config(qualifiers = "w400dp-h1600dp")
class AvanzamentoTest : ProvaApp() {

    private fun scrivi(campo: String, testo: String) = regola.onNodeWithText(campo).performTextInput(testo)
    private fun dichiara() = regola.onNodeWithText("Dichiara").performClick()
    /**
     * Reads the whole queue, closed phases included (soloAperte = false), blocking the test
     * thread; single throws unless exactly one row has that lavorazioneId.
     */
    private fun fase(id: Int) = runBlocking { ClientHttp.api().codaFasi(soloAperte = false).body()!!.righe.single { it.lavorazioneId == id } }

    @Test
    fun dichiaraDueFasiEFuoriRete() {
        apri("Avanzamento produzione")
        // The late phases' answer, come after the one of all phases chosen next, does not replace it.
        aspetta("OP-502 — fase 10")
        rispostaTardiva("GET api/avanzamento/coda", mapOf("soloInRitardo" to "true"), { aspetta("Solo in ritardo").performClick() },
            "Tutte", "OP-502 — fase 10")
        aspetta("OP-502 — fase 10").performClick()
        dichiara()
        aspetta("Indicare quanto si è fatto, oppure spuntare che la fase è finita.")
        scrivi("Quantità in buono", "3")
        scrivi("Minuti effettivi", "30")
        // A second tap while the first declaration is on its way declares nothing more.
        trattenendo("POST api/avanzamento/dichiara", azione = { dichiara() }) { dichiara() }
        // The message shows phase totals: 3 and 30 added to the 5 and 50 the phase already had
        // give 8 in 80.
        aspetta("Dichiarato. Fase: 8 in 80 min")

        aspetta("OP-501 — fase 30").performClick()
        scrivi("Scarto", "1")
        dichiara()
        // A scrap quantity without a causale is stopped before anything is sent.
        aspetta("Indicare la causale dello scarto.")
        regola.onNodeWithText("Causale").performClick()
        aspetta("Errore di lavorazione").performClick()
        // onNode requires a single toggleable node on screen, the box that marks the phase
        // finished.
        regola.onNode(isToggleable()).performClick()
        dichiara()
        // Only scrap was declared here, so the good quantity and the minutes stay 0.
        aspetta("Dichiarato. Fase: 0 in 0 min — fase chiusa · La fase precedente (SALD) non è ancora chiusa.")
        // The closed phase leaves the list; the wait gives up after 10 seconds.
        regola.waitUntil(10_000) { !vede("OP-501 — fase 30") }
        // Two declarations, not three, show that the second tap on the first phase was ignored.
        fase(6011).let { assertEquals(listOf(8.0, 80.0, 2.0), listOf(it.dichiarata, it.minutiDichiarati, it.dichiarazioni.toDouble())) }
        fase(6003).let { assertTrue(it.chiusa && it.scarti == 1.0) }

        // Senza rete la dichiarazione si accoda con la sua chiave e, al ritorno del server, conta una volta.
        aspetta("OP-501 — fase 20").performClick()
        scrivi("Quantità in buono", "2")
        senzaRete {
            dichiara()
            aspetta("Rete assente: la dichiarazione è salvata sul terminale e partirà da sola.")
            // single also asserts that exactly one operation is waiting in the queue.
            val op = CodaOffline.inAttesa.value.single()
            val req = ClientHttp.json.decodeFromString(DichiaraReq.serializer(), op.corpo)
            // The queue id is the declaration's own key with the "avanzamento-" prefix.
            assertEquals("avanzamento-" + req.chiaveOperazione, op.id)
            assertEquals("api/avanzamento/dichiara" to "SALD1", op.percorso to req.risorsaCodice)
        }
        // The first send delivers the one queued declaration; the second finds the queue empty.
        runBlocking { assertEquals(1, CodaOffline.invia()); assertEquals(0, CodaOffline.invia()) }
        // 2 entered offline brings phase 6002 to 6, so it had 4 before.
        assertEquals(6.0, fase(6002).dichiarata, 0.0)
    }

    @Test
    fun regoleDellaDichiarazione() {
        // numero rounds to three decimals, uses a comma and drops trailing zeros: 2.9996 gives
        // "3", 1.23456 gives "1,235".
        assertEquals(listOf("3", "1,235", "2,5", "0"), listOf(2.9996, 1.23456, 2.5, 0.0).map(::numero))
        val testi = listOf("quantita", "scarti", "minuti").associateWith { mutableStateOf("") }
        val errore = mutableStateOf<String?>(null)
        val avviso = mutableStateOf<String?>(null)
        val causali = mutableStateOf(emptyList<CausaleScarto>())
        val fase = FaseDaLavorare(lavorazioneId = 6011, documentoId = 502, risorse = listOf("CAB1"))
        // Only errore is cleared between calls, so each assertion sees the error of that call
        // alone.
        fun prova(quantita: String, scarti: String, minuti: String) {
            testi.getValue("quantita").value = quantita
            testi.getValue("scarti").value = scarti
            testi.getValue("minuti").value = minuti
            errore.value = null
            runBlocking {
                // coroutineScope returns only after the work dichiara starts in this scope has
                // finished, so the states read afterwards are final.
                coroutineScope {
                    dichiara(this, testi.getValue("quantita"), testi.getValue("scarti"), testi.getValue("minuti"),
                        mutableStateOf(false), errore, mutableStateOf(null), causali, mutableStateOf<LocalTime?>(null),
                        mutableStateOf<LocalTime?>(null), mutableStateOf(false), avviso, mutableStateOf(6011),
                        mutableStateOf(null), mutableStateOf(false), mutableStateOf(emptyList()), fase)
                }
            }
        }
        // I minuti da soli, o quantità negative, non sono lavoro fatto.
        prova("", "-2", "30")
        assertEquals("Indicare quanto si è fatto, oppure spuntare che la fase è finita.", errore.value)
        // Senza causali caricate lo scarto parte senza causale: il rifiuto del server (ok=false) si mostra.
        prova("", "1", "")
        assertEquals("Indicare la causale di scarto.", errore.value)
        // La virgola vale come separatore decimale.
        prova("2,5", "", "")
        // 2.5 added to the 5 already on phase 6011 gives 7,5; no minutes were entered, so 50
        // stays.
        assertEquals("Dichiarato. Fase: 7,5 in 50 min", avviso.value)
        assertEquals(null, errore.value)
    }
}
