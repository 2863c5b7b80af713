package it.pribetra.newpro.terminale

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import it.pribetra.newpro.terminale.dati.Archivio
import it.pribetra.newpro.terminale.dati.CodaOffline
import it.pribetra.newpro.terminale.dati.StatoApp
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.ServerErp

/**
 * Base of the tests through MainActivity: a new stand-in server in this JVM for each test, the
 * app's stores emptied (they are singletons that outlive a test), and, when [utente] is set, a
 * session opened through StatoApp before the activity starts, so that it opens on home.
 */
@RunWith(RobolectricTestRunner::class)
abstract class ProvaApp(private val utente: String? = "mario", private val password: String = "mario1") {

    lateinit var server: ServerErp

    private val preparazione = object : ExternalResource() {
        override fun before() {
            server = ServerErp().avvia(0)
            val app = ApplicationProvider.getApplicationContext<android.content.Context>()
            Archivio.inizializza(app)
            CodaOffline.inizializza(app)
            Archivio.gettoneRinnovo = null
            runBlocking { StatoApp.esci(); CodaOffline.svuota() }
            Archivio.indirizzoServer = null
            Archivio.azienda = null
            Archivio.terminale = null
            Archivio.terminaleId = null
            Archivio.modoLettore = "TASTIERA"
            if (utente != null) runBlocking { StatoApp.accedi(server.indirizzo, "", utente, password) }
        }

        override fun after() = server.ferma()
    }

    val regola = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val catena: RuleChain = RuleChain.outerRule(preparazione).around(regola)

    /** Waits until [testo] shows (the app's calls run on real threads), then returns its node. */
    fun aspetta(testo: String, sottostringa: Boolean = false, ms: Long = 10_000): SemanticsNodeInteraction {
        regola.waitUntil(ms) {
            regola.onAllNodesWithText(testo, substring = sottostringa).fetchSemanticsNodes().isNotEmpty()
        }
        return regola.onAllNodesWithText(testo, substring = sottostringa)[0]
    }

    /** Opens a function from home by its title. */
    fun apri(titolo: String) {
        aspetta(titolo).performClick()
        regola.waitForIdle()
    }

    fun vede(testo: String, sottostringa: Boolean = false) =
        regola.onAllNodesWithText(testo, substring = sottostringa).fetchSemanticsNodes().isNotEmpty()
}
