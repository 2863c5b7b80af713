package it.pribetra.newpro.terminale

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import it.pribetra.newpro.terminale.dati.Archivio
import it.pribetra.newpro.terminale.dati.CodaOffline
import it.pribetra.newpro.terminale.dati.StatoApp
import java.net.URI
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import stubs.ServerErp

/**
 * Base of the tests through MainActivity: a new stand-in server in this JVM for each test, the
 * app's stores emptied (they are singletons that outlive a test), and, when [utente] is set, a
 * session opened through StatoApp before the activity starts, so that it opens on home.
 */
@OptIn(ExperimentalCoroutinesApi::class, ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
abstract class ProvaApp(
    private val utente: String? = "mario",
    private val password: String = "mario1",
    private val azienda: String = "",
) {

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
            Archivio.utente = null
            Archivio.terminale = null
            Archivio.terminaleId = null
            Archivio.modoLettore = "TASTIERA"
            if (utente != null) runBlocking { StatoApp.accedi(server.indirizzo, azienda, utente, password) }
        }

        override fun after() {
            server.ferma()
            // Compose's main dispatcher (a singleton) waits on a message that Robolectric would drop
            // between tests, and the next test of this JVM would then never get idle: run it now.
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks()
        }
    }

    // With the test's default unconfined dispatcher, a screen's coroutine would go on in the IO
    // thread of the call it awaited; the standard one brings it back to the main thread, as on a device.
    val regola = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())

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
        // Home's work line arrives with a call of its own and moves the buttons down: click after it.
        aspetta("Da fare:", sottostringa = true)
        aspetta(titolo).performClick()
        // The new screen comes in as the test clock moves on, not at once: wait for home's footer to go.
        regola.waitUntil(10_000) { !vede("modulo logistica", sottostringa = true) }
    }

    /** Types [codice] in the reading field labelled [campo] and confirms it, as the reader does. */
    fun leggi(campo: String, codice: String) {
        regola.onNodeWithText(campo).performTextInput(codice)
        regola.onNodeWithText(campo).performImeAction()
    }

    /** Runs [azione] with the stand-in server down, then starts it again on the same port. */
    fun senzaRete(azione: () -> Unit) {
        val porta = URI(server.indirizzo).port
        server.ferma()
        azione()
        server.avvia(porta)
    }

    /**
     * Runs [azione] holding the server's requests to [rotta] (such as "POST api/…", with [query]
     * among their parameters); once the first has come in, runs [intanto], then lets them go.
     */
    fun trattenendo(rotta: String, query: Map<String, String> = emptyMap(), azione: () -> Unit, intanto: () -> Unit) {
        val arrivate = AtomicInteger()
        val via = CountDownLatch(1)
        server.primaDi = { chiave, q ->
            if (chiave == rotta && q.entries.containsAll(query.entries)) { arrivate.incrementAndGet(); via.await() }
        }
        azione()
        // The app recomposes meanwhile, so that a tap's new load starts.
        regola.waitUntil(10_000) { regola.waitForIdle(); arrivate.get() > 0 }
        intanto()
        via.countDown()
        server.primaDi = null
    }

    /**
     * Holds the answer to [rotta] with [query] that [avvia] asks for, taps [scelta] and waits until
     * its load is over and shows [segno]; then lets the held answer go, which, come late, must not
     * replace what [scelta] loaded.
     */
    fun rispostaTardiva(rotta: String, query: Map<String, String>, avvia: () -> Unit, scelta: String, segno: String) {
        trattenendo(rotta, query, avvia) {
            aspetta(scelta).performClick()
            regola.waitUntil(10_000) {
                vede(segno) && regola.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty()
            }
        }
        runCatching { regola.waitUntil(2_000) { !vede(segno) } }
        assertTrue(vede(segno))
    }

    /** Presses Back as the user does. */
    fun indietro() {
        regola.runOnUiThread { regola.activity.onBackPressedDispatcher.onBackPressed() }
        regola.waitForIdle()
    }

    fun vede(testo: String, sottostringa: Boolean = false) =
        regola.onAllNodesWithText(testo, substring = sottostringa).fetchSemanticsNodes().isNotEmpty()
}
