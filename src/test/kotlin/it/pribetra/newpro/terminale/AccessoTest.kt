package it.pribetra.newpro.terminale

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import it.pribetra.newpro.terminale.dati.Archivio
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Login, kept session, expiry and logout, as the user goes through them. */
class AccessoTest : ProvaApp(utente = null) {

    private fun credenziali(utente: String, password: String) {
        regola.onNodeWithText("Indirizzo del server").performTextInput(server.indirizzo)
        regola.onNodeWithText("Utente").performTextInput(utente)
        regola.onNodeWithText("Accedi").assertIsNotEnabled()
        regola.onNodeWithText("Password").performTextInput(password)
    }

    @Test
    fun unaSocietaPoiSessioneScaduta() {
        credenziali("mario", "sbagliata")
        regola.onNodeWithText("Accedi").performClick()
        aspetta("Utente o password non validi.")
        regola.onNodeWithText("Password").performTextReplacement("mario1")
        regola.onNodeWithText("Accedi").performScrollTo().performClick()
        aspetta("Officine Rossi · Sede di Brescia")
        aspetta("mario")

        // The server drops the session: the next call (opening a function) brings back the login.
        server.chiudiSessioni()
        apri("Prelievo")
        aspetta("Accedi")
        assertTrue(!Archivio.sessioneAperta)
        regola.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        regola.waitForIdle()
        assertTrue(!vede("Officine Rossi · Sede di Brescia"))
    }

    @Test
    fun dueSocietaSceltaPoiEsci() {
        credenziali("anna", "anna1")
        regola.onNodeWithText("Accedi").performClick()
        // Two companies: the user is kept, "Ricomincia" is offered, and the chosen one is entered.
        aspetta("Utente: anna")
        assertTrue(vede("Hai sbagliato utente? Ricomincia"))
        regola.onNodeWithText("Azienda").performClick()
        aspetta("Legnami Bianchi").performClick()
        regola.onNodeWithText("Entra").performClick()
        aspetta("Legnami Bianchi · Stabilimento di Udine")

        // "Esci" ends the session on the server too and shows the login again.
        val gettone = Archivio.gettoneAccesso
        regola.onNodeWithContentDescription("Esci").performClick()
        aspetta("Accedi")
        val chiamata = URL(server.indirizzo + "api/v2/terminale/contesto").openConnection() as HttpURLConnection
        chiamata.setRequestProperty("Authorization", "Bearer $gettone")
        assertEquals(401, chiamata.responseCode)
    }
}
