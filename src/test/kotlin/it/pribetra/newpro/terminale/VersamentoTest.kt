package it.pribetra.newpro.terminale

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import it.pribetra.newpro.terminale.rete.ClientHttp
import it.pribetra.newpro.terminale.ui.schermate.listaCartoni
import it.pribetra.newpro.terminale.ui.schermate.ripartisciCartoni
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** Versamento: parte di una riga con lotto e due cartoni, poi il resto a saldo; componenti scalati. */
@Config(qualifiers = "w400dp-h1600dp")
class VersamentoTest : ProvaApp() {

    private fun giacenza(codice: String) = runBlocking { ClientHttp.api().disponibilitaTerminale(codice).body()!!.giacenza }

    private fun campo(etichetta: String, testo: String) = regola.onNodeWithText(etichetta).performTextReplacement(testo)

    private fun versa() = regola.onNodeWithText("Versa questa quantità").performClick()

    @Test
    fun versaParteEPoiASaldo() {
        val prima = listOf("TELAIO-A", "VITE-M8", "DADO-M8", "VERN-9010").associateWith { giacenza(it) }
        // The first causale's answer, come after the one of the causale chosen next, does not replace it.
        rispostaTardiva("GET api/logistica/versamento/coda", mapOf("causaleId" to "1"), { apri("Versamento produzione") },
            "Versamento da conto lavoro", "OP-503")
        aspetta("Versamento da produzione").performClick()
        aspetta("OP-501").performClick()
        aspetta("3 componenti scalati in proporzione")
        aspetta("Telaio assemblato tipo A").performClick()
        // An empty quantity never reaches the server.
        versa()
        aspetta("Indicare la quantità prodotta.")

        // The components follow the quantity: 80 × 4 / 10 and 5 × 4 / 10.
        campo("Quantità prodotta (può essere parziale)", "4")
        aspetta("VITE-M8 · previsti 80 PZ")
        assertTrue(vede("32") && vede("2"))
        campo("Lotto (facoltativo)", "T2503")
        regola.onNodeWithText("Quante etichette si stampano?").performTextInput("2")
        aspetta("Somma 4: pareggia.")
        // Labels that do not add up to the quantity are refused.
        campo("Quantità prodotta (può essere parziale)", "5")
        aspetta("40")
        aspetta("2,5")
        aspetta("Somma 4 su 5 versati: NON pareggia.")
        versa()
        aspetta("Le etichette sommano 4 ma si versano 5.")
        campo("Quantità prodotta (può essere parziale)", "4")
        // A second tap while the first registration is on its way versa nothing more.
        trattenendo("POST api/logistica/versamento", azione = { versa() }) { versa() }
        aspetta("Versato: carico VP-4")
        aspetta("6 PZ")

        // The rest, at balance: the order leaves the queue.
        aspetta("Telaio assemblato tipo A").performClick()
        campo("Quantità prodotta (può essere parziale)", "6")
        campo("Lotto (facoltativo)", "T2503")
        regola.onNode(isToggleable()).performClick()
        versa()
        aspetta("Versato: carico VP-5", sottostringa = true)
        regola.waitUntil(10_000) { !vede("OP-501") }
        assertTrue(vede("OP-502"))

        // The product went into stock and the components came out, by what was sent.
        assertEquals(prima.getValue("TELAIO-A") + 10, giacenza("TELAIO-A"), 1e-9)
        assertEquals(prima.getValue("VITE-M8") - 80, giacenza("VITE-M8"), 1e-9)
        assertEquals(prima.getValue("DADO-M8") - 80, giacenza("DADO-M8"), 1e-9)
        assertEquals(prima.getValue("VERN-9010") - 5, giacenza("VERN-9010"), 1e-9)
    }

    @Test
    fun cartoni() {
        // Equal shares rounded down to the thousandth, the rest on the last carton.
        assertEquals("2\n2", ripartisciCartoni(4.0, 2))
        assertEquals("3,333\n3,333\n3,334", ripartisciCartoni(10.0, 3))
        assertEquals("2,3\n2,3", ripartisciCartoni(4.6, 2))
        assertEquals(10.0, listaCartoni(ripartisciCartoni(10.0, 3)).sum(), 0.0005)
        // A comma is a decimal point; empty and non-numeric lines are skipped.
        assertEquals(listOf(2.5, 1.5), listaCartoni("2,5\n\nx\n 1.5 "))
        assertEquals(emptyList<Double>(), listaCartoni(""))
    }
}
