/*
 * Tests the settings page: the three ways codes reach the reader, the reader mode surviving a new
 * activity, and the offline queue. The first test drives the page with key events, a broadcast
 * intent and the clipboard. It then sends queued picking rows by button and on resume, and checks
 * the rows confirmed on the server. The second test calls `Lettore` and `CodaOffline` directly.
 * Both tests switch `Archivio.indirizzoServer`, which is shared state, to an address with no
 * server to simulate a missing network, then set it back before the next sends.
 */
package it.pribetra.newpro.terminale

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.KeyEvent
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.Lifecycle
import it.pribetra.newpro.terminale.dati.Archivio
import it.pribetra.newpro.terminale.dati.CodaOffline
import it.pribetra.newpro.terminale.dati.Esito
import it.pribetra.newpro.terminale.dati.chiamaApi
import it.pribetra.newpro.terminale.lettore.Lettore
import it.pribetra.newpro.terminale.rete.ClientHttp
import it.pribetra.newpro.terminale.rete.ConfermaRigaPrelievoReq
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Settings: the three reader modes, settings kept, and the offline queue sent from this page. */
class ImpostazioniTest : ProvaApp() {

    /**
     * A getter, so each use reads the context of the current activity, including the one built by
     * `recreate()` further down.
     */
    private val app get() = regola.activity.applicationContext

    /** Keys as the scanner sends them, [passo] ms apart, ending with Enter. */
    private fun tasti(testo: String, passo: Long, da: Long) {
        // Expects only digits and uppercase letters: for example 'B' becomes KEYCODE_A + 1 and '2'
        // becomes KEYCODE_0 + 2. Enter is always added last.
        val codici = testo.map { if (it.isDigit()) KeyEvent.KEYCODE_0 + (it - '0') else KeyEvent.KEYCODE_A + (it - 'A') } +
            KeyEvent.KEYCODE_ENTER
        // Every event shares down time `da`, and event i has time `da + i * passo`. For "AB12"
        // with step 10 from 1000 the times are 1000 to 1040, Enter included. For "XY" with step
        // 300 they are 5000, 5300 and 5600.
        regola.runOnUiThread {
            codici.forEachIndexed { i, c ->
                regola.activity.dispatchKeyEvent(KeyEvent(da, da + i * passo, KeyEvent.ACTION_DOWN, c, 0))
            }
        }
        // Lets the page compose what the reader produced before `aspetta` looks for it.
        regola.waitForIdle()
    }

    /** Queues a picking row as the picking screen does without network. */
    private fun accodaRiga(riga: Int) = runBlocking {
        // The id is built from the row number, so queuing the same row twice leaves one entry, as
        // the second test shows. The body is encoded with `ClientHttp.json`, with quantity 1.0 and
        // every other field null.
        CodaOffline.accoda("prelievo-101-riga-$riga", "Prelievo: riga $riga", "api/logistica/prelievo/101/riga",
            ClientHttp.json.encodeToString(ConfermaRigaPrelievoReq.serializer(),
                ConfermaRigaPrelievoReq(riga, 1.0, null, null, null, null)))
    }

    /**
     * Counts the confirmed rows of picking 101 on the server. The total stays at 2 even after row
     * 1001 is sent a second time.
     */
    private fun righePrelevate() = runBlocking {
        (chiamaApi { ClientHttp.api().prelievo(101) } as Esito.Ok).valore.colli.sumOf { it.righe }
    }

    @Test
    fun lettoreECodaOffline() {
        aspetta("Officine Rossi · Sede di Brescia")
        regola.onNodeWithContentDescription("Impostazioni").performClick()
        aspetta("Spara un codice")
        tasti("AB12", 10, 1_000)
        // The fast keys are taken as one read, shown in lower case. The slow keys at 300 ms
        // intervals are not.
        aspetta("Letto: ab12\nOrigine: tastiera")
        tasti("XY", 300, 5_000)
        assertFalse(vede("Letto: xy", sottostringa = true))

        regola.onNodeWithText("Con un messaggio di sistema").performClick()
        regola.waitForIdle()
        // In message mode a broadcast with `Archivio.azioneIntent` and the code under
        // `Archivio.chiaveIntent` counts as a read.
        app.sendBroadcast(Intent(Archivio.azioneIntent).putExtra(Archivio.chiaveIntent, "MSG-1"))
        aspetta("Letto: MSG-1\nOrigine: messaggio")
        regola.onNodeWithText("Incollando negli appunti").performClick()
        regola.waitForIdle()
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .setPrimaryClip(ClipData.newPlainText("codice", "CLIP-1_"))
        // The trailing underscore of "CLIP-1_" is dropped, the same cleaning that
        // `Lettore.ripulisci` applies in the second test.
        aspetta("Letto: CLIP-1\nOrigine: appunti")
        regola.activityRule.scenario.recreate()
        aspetta("Spara un codice")
        // The clipboard mode picked before `recreate()` is still saved in `Archivio`.
        assertEquals("APPUNTI", Archivio.modoLettore)
        // The activity made again listens to the network once, not once more.
        assertEquals(1, shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks.size)

        // The server unreachable: the row stays queued with its attempt.
        val indirizzo = Archivio.indirizzoServer
        // Nothing answers at this address, so the send fails as a network failure and the row gets
        // one attempt.
        Archivio.indirizzoServer = "http://127.0.0.1:9/"
        accodaRiga(1001)
        aspetta("Prelievo: riga 1001")
        aspetta("Riprova").performScrollTo().performClick()
        aspetta("1 tentativi · Rete assente.")
        Archivio.indirizzoServer = indirizzo
        aspetta("Riprova").performScrollTo().performClick()
        aspetta("Niente in attesa", sottostringa = true)
        assertEquals(1, righePrelevate())

        accodaRiga(1002)
        aspetta("Riprova qui").performScrollTo().performClick()
        aspetta("Niente in attesa", sottostringa = true)
        accodaRiga(1001)
        // Moving the activity to STARTED and back to RESUMED is enough to send the queue without
        // pressing any button.
        regola.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        regola.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        aspetta("Niente in attesa", sottostringa = true)
        assertEquals(2, righePrelevate())

        // A row the server refuses stays, with its attempts and the server's message.
        accodaRiga(999)
        aspetta("Riprova").performScrollTo().performClick()
        aspetta("1 tentativi · ", sottostringa = true)
        // Row 999 is refused by the server, not lost to the network. It stays queued with one
        // attempt and the server's text after "·".
        assertEquals(1, CodaOffline.inAttesa.value.single().tentativi)
    }

    @Test
    fun regoleDiLettoreECoda() {
        // Surrounding whitespace and trailing underscores go: " \tABC__\n" becomes "ABC".
        assertEquals("ABC", Lettore.ripulisci(" \tABC__\n"))
        // Enter is taken only while a screen listens and nobody types by hand.
        Lettore.digitazioneManuale = true
        // While `digitazioneManuale` is true, Enter is not handled. The flag is set back to false
        // at once because `Lettore` keeps it for all later code.
        assertFalse(Lettore.eventoTasto(KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0)))
        Lettore.digitazioneManuale = false

        accodaRiga(1001)
        accodaRiga(1001)
        accodaRiga(1002)
        // The second 1001 does not add an entry, and the order is the order of first queuing.
        assertEquals(listOf("prelievo-101-riga-1001", "prelievo-101-riga-1002"), CodaOffline.inAttesa.value.map { it.id })
        // After a network failure the next ones are not even tried.
        val indirizzo = Archivio.indirizzoServer
        Archivio.indirizzoServer = "http://127.0.0.1:9/"
        assertEquals(0, runBlocking { CodaOffline.invia() })
        // `invia` returns the number sent, here 0. The first row carries the failed attempt; the
        // second has none because sending stops after a network failure.
        assertEquals(listOf(1, 0), CodaOffline.inAttesa.value.map { it.tentativi })
        Archivio.indirizzoServer = indirizzo
        accodaRiga(999)
        // Rows 1001 and 1002 go through; 999 is refused and stays, with one attempt and a
        // non-blank message.
        assertEquals(2, runBlocking { CodaOffline.invia() })
        val rimasta = CodaOffline.inAttesa.value.single()
        assertEquals(1, rimasta.tentativi)
        assertTrue(rimasta.ultimoErrore!!.isNotBlank())
    }
}
