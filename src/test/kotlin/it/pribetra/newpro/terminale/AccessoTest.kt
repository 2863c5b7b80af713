package it.pribetra.newpro.terminale

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import it.pribetra.newpro.terminale.dati.Archivio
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
}
