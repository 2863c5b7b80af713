/*
 * Collects codes from the reader channel chosen by Archivio.modoLettore and publishes each cleaned
 * code on a shared flow. Keyboard input arrives only through eventoTasto, which the caller must
 * feed with key events. The broadcast and clipboard channels are wired by avvia and torn down by
 * fermati, which avvia calls first so that at most one receiver or listener is held at a time.
 * Every channel ends in emetti, which cleans the text, drops empty results, records the last code
 * and its origin, and emits without suspending. Screens bracket their interest with ascolta and
 * smettiDiAscoltare, and that count decides whether Enter, space and multi-character events are
 * consumed.
 */
package it.pribetra.newpro.terminale.lettore

import android.content.BroadcastReceiver
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.KeyEvent
import androidx.core.content.ContextCompat
import it.pribetra.newpro.terminale.dati.Archivio
import it.pribetra.newpro.terminale.dati.ModoLettore
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Central point for every supported reading channel.
 *
 * Keyboard events, broadcast messages and clipboard changes are normalized here and
 * published as codes on [codici].
 */
object Lettore {

    /**
     * With no replay and eight extra slots, tryEmit never suspends: when collectors fall behind,
     * the oldest pending code is discarded, and a code emitted while nobody collects is lost.
     */
    private val _codici = MutableSharedFlow<String>(extraBufferCapacity = 8, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val codici: SharedFlow<String> = _codici.asSharedFlow()

    /**
     * Count of screens currently listening; smettiDiAscoltare never takes it below zero, so an
     * unmatched call is harmless.
     */
    @Volatile var schermateInAscolto = 0; private set
    @Volatile var ultimoCodice: String? = null; private set
    @Volatile var ultimaOrigine: String? = null; private set

    fun emetti(codice: String, origine: String) {
        val pulito = ripulisci(codice)
        if (pulito.isEmpty()) return
        ultimoCodice = pulito
        ultimaOrigine = origine
        _codici.tryEmit(pulito)
    }

    /**
     * Whitespace goes first, then trailing underscores, so "  ABC12__" followed by a newline
     * becomes "ABC12".
     */
    fun ripulisci(codice: String): String = codice.trim().trim('\n', '\r', '\t').trimEnd('_')

    fun ascolta() {
        schermateInAscolto += 1
    }

    fun smettiDiAscoltare() {
        if (schermateInAscolto > 0) schermateInAscolto -= 1
    }

    /**
     * buffer holds the characters of the current burst, and ultimoTasto is the eventTime of the
     * previous key down, used to tell scanner bursts from human typing.
     */
    private val buffer = StringBuilder()
    private var ultimoTasto = 0L
    @Volatile var digitazioneManuale = false

    fun eventoTasto(evento: KeyEvent): Boolean {
        if (Archivio.modoLettore != ModoLettore.TASTIERA.name) return false
        // Like Enter below, a string of characters is taken as a code only while a screen is
        // listening and nobody types by hand; otherwise it goes on to the focused field.
        if (evento.action == KeyEvent.ACTION_MULTIPLE && evento.characters != null &&
            schermateInAscolto > 0 && !digitazioneManuale) {
            emetti(evento.characters, "tastiera")
            return true
        }
        if (evento.action != KeyEvent.ACTION_DOWN) return false
        val adesso = evento.eventTime
        // A key within 120 ms of the previous one counts as part of a burst: keys at 1000, 1030
        // and 1060 ms with Enter at 1090 ms emit the buffered code, while a 300 ms gap before
        // Enter discards it.
        val raffica = adesso - ultimoTasto <= PAUSA_UMANA_MS
        ultimoTasto = adesso
        val puoConsumare = schermateInAscolto > 0 && !digitazioneManuale
        return when (evento.keyCode) {
            KeyEvent.KEYCODE_SPACE -> puoConsumare
            KeyEvent.KEYCODE_NUMPAD_ENTER, KeyEvent.KEYCODE_ENTER -> {
                val codice = buffer.toString(); buffer.clear()
                if (codice.isNotEmpty() && raffica) emetti(codice, "tastiera")
                // Enter is consumed like space, only while a screen is listening
                puoConsumare
            }
            else -> {
                // A slow key starts a fresh buffer, so manual keystrokes never mix into a scanned
                // code; character keys still return false and reach the focused view.
                if (!raffica) buffer.clear()
                val carattere = evento.unicodeChar.toChar()
                if (evento.unicodeChar != 0 && !carattere.isISOControl()) buffer.append(carattere)
                false
            }
        }
    }

    private var ricevitore: BroadcastReceiver? = null
    private var appunti: ClipboardManager? = null
    private var ascoltatoreAppunti: ClipboardManager.OnPrimaryClipChangedListener? = null

    fun avvia(context: Context) {
        fermati(context)
        when (Archivio.modoLettore) {
            ModoLettore.MESSAGGIO.name -> avviaMessaggio(context)
            ModoLettore.APPUNTI.name -> avviaAppunti(context)
            else -> Unit
        }
    }

    fun fermati(context: Context) {
        // unregisterReceiver throws when the receiver is not registered, so the failure is
        // swallowed and the fields are cleared either way.
        ricevitore?.let { runCatching { context.unregisterReceiver(it) } }
        ricevitore = null
        ascoltatoreAppunti?.let { appunti?.removePrimaryClipChangedListener(it) }
        ascoltatoreAppunti = null
        appunti = null
    }

    private fun avviaMessaggio(context: Context) {
        val chiave = Archivio.chiaveIntent
        val nuovoRicevitore = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Falls back to the first string extra when the configured key is missing
                val codice = intent?.getStringExtra(chiave)
                    ?: intent?.extras?.keySet()?.firstNotNullOfOrNull { key -> intent.extras?.getString(key) }
                    ?: return
                emetti(codice, "messaggio")
            }
        }
        val filtro = IntentFilter(Archivio.azioneIntent)
        Archivio.categoriaIntent?.takeIf { it.isNotBlank() }?.let(filtro::addCategory)
        // Exported so that broadcasts sent by other apps can reach the receiver.
        ContextCompat.registerReceiver(context, nuovoRicevitore, filtro, ContextCompat.RECEIVER_EXPORTED)
        ricevitore = nuovoRicevitore
    }

    private fun avviaAppunti(context: Context) {
        val gestore = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        val ascoltatore = ClipboardManager.OnPrimaryClipChangedListener {
            // Only the text of the first clip item is read, and blank or non-text clips are
            // ignored.
            gestore.primaryClip?.getItemAt(0)?.text?.toString().orEmpty()
                .takeIf(String::isNotBlank)
                ?.let { emetti(it, "appunti") }
        }
        gestore.addPrimaryClipChangedListener(ascoltatore)
        appunti = gestore
        ascoltatoreAppunti = ascoltatore
    }

    private const val PAUSA_UMANA_MS = 120L
}
