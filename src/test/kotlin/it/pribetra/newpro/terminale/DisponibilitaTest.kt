package it.pribetra.newpro.terminale

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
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

    private fun leggi(codice: String) {
        val campo = regola.onNodeWithText("Leggi articolo o scaffale, o scrivi la descrizione")
        campo.performTextInput(codice)
        campo.performImeAction()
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
