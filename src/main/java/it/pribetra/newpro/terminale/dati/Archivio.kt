/*
 * Keeps the server address, session tokens, user, company, chosen terminal and scanner settings in
 * one preferences file, encrypted when the platform allows it. inizializza must run before any
 * property is read or written, because every accessor goes through the lateinit prefs. Setters
 * that receive null remove the key, so the getters return null or their default again.
 * salvaSessione and chiudiSessione group the writes tied to a login, and sessioneAperta is derived
 * from the stored access token.
 */
package it.pribetra.newpro.terminale.dati

import android.content.Context
import android.content.SharedPreferences

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import it.pribetra.newpro.terminale.rete.Sessione

/**
 * Memorizzazione cifrata delle impostazioni e dei gettoni del server.
 */
object Archivio {
    private const val FILE = "newpro.terminale"
    private lateinit var prefs: SharedPreferences
    var archivioInChiaro = false
        private set

    /**
     * Se la cifratura non e' disponibile si ricade sull'archivio ordinario
     * e archivioInChiaro lo segnala.
     */
    fun inizializza(context: Context) {
        // A repeated call, for example from a recreated activity, keeps the first store and the
        // first value of archivioInChiaro.
        if (::prefs.isInitialized) return
        prefs = try {
            val chiave = MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()
            EncryptedSharedPreferences.create(
                context,
                FILE,
                chiave,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
            )
        } catch (e: Exception) {
            // Any failure while building the key or the encrypted store lands here. The same file
            // name is then opened as ordinary private preferences.
            archivioInChiaro = true
            context.getSharedPreferences(FILE, Context.MODE_PRIVATE)
        }
    }

    private fun testo(chiave: String): String? = prefs.getString(chiave, null)

    private fun scrivi(chiave: String, valore: String?) {
        // SharedPreferences.apply updates memory at once and writes to disk later, so the next
        // getter already sees the new value.
        prefs.edit().apply {
            if (valore == null) remove(chiave) else putString(chiave, valore)
        }.apply()
    }

    var indirizzoServer: String?
        get() = testo("indirizzo")
        set(v) = scrivi("indirizzo", v)

    var azienda: String?
        get() = testo("azienda")
        set(v) = scrivi("azienda", v)

    var gettoneAccesso: String?
        get() = testo("accesso")
        set(v) = scrivi("accesso", v)

    var gettoneRinnovo: String?
        get() = testo("rinnovo")
        set(v) = scrivi("rinnovo", v)

    var utente: String?
        get() = testo("utente")
        set(v) = scrivi("utente", v)

    /**
     * An int key cannot hold null, so both a missing key and a stored value of zero or less read
     * as null. For example, a stored 0 gives null.
     */
    var idDitta: Int?
        get() = prefs.getInt("ditta", 0).takeIf { it > 0 }
        set(v) = prefs.edit().apply { if (v == null) remove("ditta") else putInt("ditta", v) }.apply()

    /** Il nome del terminale. */
    var terminale: String?
        get() = testo("terminale")
        set(v) = scrivi("terminale", v)

    /** Identificativo del dispositivo: zero o assente vale null. */
    var terminaleId: Int?
        get() = prefs.getInt("terminaleId", 0).takeIf { it > 0 }
        set(v) = prefs.edit().apply { if (v == null) remove("terminaleId") else putInt("terminaleId", v) }.apply()

    fun salvaSessione(sessione: Sessione) {
        gettoneAccesso = sessione.accessToken
        gettoneRinnovo = sessione.refreshToken
        utente = sessione.utente.username
        // A session without a company keeps the one already stored rather than erasing it.
        azienda = sessione.utente.azienda ?: azienda
        idDitta = sessione.utente.idDittaAttiva
    }

    /**
     * Only the tokens are cleared. User, company, ditta and terminal stay stored for the next
     * login.
     */
    fun chiudiSessione() {
        gettoneAccesso = null
        gettoneRinnovo = null
    }

    /**
     * A blank token counts as no session, the same as a missing one.
     */
    val sessioneAperta: Boolean get() = !gettoneAccesso.isNullOrBlank()

    /** Impostazioni del lettore: modo di consegna e filtro della trasmissione. */
    var modoLettore: String
        get() = testo("lettore.modo") ?: ModoLettore.TASTIERA.name
        set(v) = scrivi("lettore.modo", v)

    /**
     * The three intent getters fall back to fixed defaults until a value is saved.
     */
    var azioneIntent: String
        get() = testo("lettore.azione") ?: "device.scanner.EVENT"
        set(v) = scrivi("lettore.azione", v)

    var categoriaIntent: String?
        get() = testo("lettore.categoria")
        set(v) = scrivi("lettore.categoria", v)

    var chiaveIntent: String
        get() = testo("lettore.chiave") ?: "EXTRA_EVENT_DECODE_STRING_VALUE"
        set(v) = scrivi("lettore.chiave", v)

}
