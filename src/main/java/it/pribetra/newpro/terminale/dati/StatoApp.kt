/*
 * Turns HTTP responses into Esito values and runs the session operations that screens call. Every
 * StatoApp operation and chiamaApi go through chiama, which moves the work to Dispatchers.IO and
 * maps thrown exceptions to Esito.Errore. A failed response is turned into text the same way in
 * three places: the error body is parsed as ErroreServer, and errore, detail or title is taken in
 * that order. If that gives nothing, a fixed message chosen by status code is used. Persistent
 * session data goes through Archivio, while the downloaded context lives only in memory as a
 * StateFlow.
 */
package it.pribetra.newpro.terminale.dati

import it.pribetra.newpro.terminale.rete.ClientHttp
import it.pribetra.newpro.terminale.rete.ErroreServer

import retrofit2.Response
import it.pribetra.newpro.terminale.rete.ContestoTerminale
import it.pribetra.newpro.terminale.rete.EsitoAccesso
import it.pribetra.newpro.terminale.rete.RichiestaAccesso
import it.pribetra.newpro.terminale.rete.RichiestaRinnovo
import it.pribetra.newpro.terminale.rete.RichiestaSceltaSocieta
import it.pribetra.newpro.terminale.rete.RichiestaUscita
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * Esegue la chiamata nella sessione autenticata trasformando le risposte
 * non riuscite in un messaggio leggibile.
 */
suspend fun <T> chiamaApi(blocco: suspend () -> Response<T>): Esito<T> = StatoApp.chiama {
    // Because blocco runs inside chiama, network and configuration exceptions it throws become
    // Esito.Errore instead of reaching the caller.
    val risposta = blocco()
    if (risposta.isSuccessful) {
        // A successful response with no body, for example a 204, still counts as an error here.
        val corpo = risposta.body() ?: return@chiama Esito.Errore("Il server ha risposto senza contenuto.")
        Esito.Ok(corpo)
    } else {
        // A failure while reading the error body yields null, which leads to the status-code
        // message below.
        val testo = runCatching { risposta.errorBody()?.string() }.getOrNull()
        val errore = testo?.takeIf { it.isNotBlank() }?.let {
            runCatching {
                ClientHttp.json.decodeFromString(ErroreServer.serializer(), it)
                    .let { e -> e.errore ?: e.detail ?: e.title }
            }.getOrNull()
        }
        // For example, a 403 with an empty body gives the permission message. A 500 whose body has
        // only detail "x" gives "x". A 500 with an unparsable body gives the generic message with
        // (500).
        Esito.Errore(
            errore ?: when (risposta.code()) {
                401 -> "Utente o password non validi."
                403 -> "Non hai il permesso per questa operazione."
                404 -> "Funzione non disponibile su questo server."
                else -> "Il server ha risposto con un errore (${risposta.code()})."
            },
        )
    }
}

/** Restituisce il corpo della risposta oppure passa a seErrore un messaggio
 *  leggibile ricavato dall'errore del server. */
inline fun <T> Response<T>.corpoOppure(seErrore: (String) -> Nothing): T {
    // seErrore returns Nothing, so the caller must throw or jump out. Unlike chiamaApi, nothing
    // here catches exceptions or changes thread.
    if (isSuccessful) {
        return body() ?: seErrore("Il server ha risposto senza contenuto.")
    }
    val testo = runCatching { errorBody()?.string() }.getOrNull()
    val messaggio = testo?.takeIf { it.isNotBlank() }?.let { json ->
        runCatching {
            ClientHttp.json.decodeFromString(ErroreServer.serializer(), json)
                .let { e -> e.errore ?: e.detail ?: e.title }
        }.getOrNull()
    }
    seErrore(
        messaggio ?: when (code()) {
            401 -> "Utente o password non validi."
            403 -> "Non hai il permesso per questa operazione."
            404 -> "Funzione non disponibile su questo server."
            else -> "Il server ha risposto con un errore (${code()})."
        },
    )
}

/**
 * Stato dell'applicazione visibile alle schermate: sessione, contesto,
 * terminale scelto. Unica fonte di verità, osservabile con StateFlow.
 */
object StatoApp {

    /**
     * Only the context is kept in memory. It is null after a restart until aggiornaContesto
     * succeeds, and esci resets it to null.
     */
    private val _contesto = MutableStateFlow<ContestoTerminale?>(null)

    val contesto: StateFlow<ContestoTerminale?> = _contesto.asStateFlow()

    /**
     * These values are read from Archivio on every access, so changes to them are not pushed
     * through any flow.
     */
    val utente: String? get() = Archivio.utente

    val terminale: String? get() = Archivio.terminale

    /** Identificativo del terminale scelto. */
    val terminaleId: Int? get() = Archivio.terminaleId

    /** Memorizza codice e identificativo del terminale insieme. */
    fun impostaTerminale(id: Int?, codice: String?) {
        // A null code or id removes that key, so the two values can be cleared together.
        Archivio.terminale = codice
        Archivio.terminaleId = id
    }

    /**
     * Apre la sessione verso l'indirizzo indicato. Se l'esito contiene una
     * sessione la salva e ricorda l'indirizzo; in ogni caso restituisce l'esito.
     */
    suspend fun accedi(
        indirizzo: String, azienda: String, utente: String, password: String,
    ): Esito<EsitoAccesso> = chiama {
        val api = ClientHttp.apiAnonima(indirizzo)
        // Only the username is trimmed; the password is sent exactly as typed.
        val risposta = api.accedi(RichiestaAccesso(utente.trim(), password, azienda))
        if (!risposta.isSuccessful) return@chiama erroreDaRisposta(risposta)
        val esito = risposta.body()
            ?: return@chiama Esito.Errore("Il server ha risposto senza contenuto.")

        // When sessione() is null, nothing is stored, yet the caller still gets Ok and must check
        // the result itself.
        esito.sessione()?.let { sessione ->
            // Accesso completo: si può usare questo indirizzo d'ora in poi.
            Archivio.indirizzoServer = ClientHttp.normalizza(indirizzo)
            Archivio.salvaSessione(sessione)
            ClientHttp.dimentica()
        }
        Esito.Ok(esito)
    }

    /** Completa l'accesso scegliendo la ditta fra quelle dell'utente. */
    suspend fun accediSocieta(
        indirizzo: String, gettone: String, azienda: String,
    ): Esito<Unit> = chiama {
        val api = ClientHttp.apiAnonima(indirizzo)
        val risposta = api.accediSocieta(RichiestaSceltaSocieta(gettone, azienda))
        if (!risposta.isSuccessful) return@chiama erroreDaRisposta(risposta)
        val sessione = risposta.body()
            ?: return@chiama Esito.Errore("Il server ha risposto senza contenuto.")
        // The address and session are saved before ClientHttp.dimentica is called, the same order
        // as in accedi.
        Archivio.indirizzoServer = ClientHttp.normalizza(indirizzo)
        Archivio.salvaSessione(sessione)
        ClientHttp.dimentica()
        Esito.Ok(Unit)
    }

    /** Riscarica il contesto e lo memorizza. */
    suspend fun aggiornaContesto(): Esito<ContestoTerminale> = chiama {
        // ClientHttp.api() is used here, not apiAnonima, so this call relies on the session
        // already stored.
        val risposta = ClientHttp.api().contesto()
        if (!risposta.isSuccessful) return@chiama erroreDaRisposta(risposta)
        val contesto = risposta.body()
            ?: return@chiama Esito.Errore("Il server ha risposto senza contenuto.")
        // The new context is published before the saved terminal is checked against it.
        _contesto.value = contesto
        // Se il terminale salvato non c'è più o è spento, lo si abbandona.
        val salvato = Archivio.terminale
        // The saved code survives only if some terminal has that code and is active. Only the code
        // is cleared here; terminaleId is left as it is.
        if (salvato != null && contesto.terminali.none { it.codice == salvato && it.attivo }) {
            Archivio.terminale = null
        }
        Esito.Ok(contesto)
    }

    /** Cambia la ditta della sessione già aperta. */
    suspend fun cambiaDitta(idDitta: Int): Esito<Unit> = chiama {
        // With no refresh token, the call fails at once without any network request.
        val gettone = Archivio.gettoneRinnovo
            ?: return@chiama Esito.Errore("Sessione non aperta.")
        val risposta = ClientHttp.api().rinnova(
            RichiestaRinnovo(refreshToken = gettone, idDitta = idDitta)
        )
        if (!risposta.isSuccessful) return@chiama erroreDaRisposta(risposta)
        val sessione = risposta.body()
            ?: return@chiama Esito.Errore("Il server ha risposto senza contenuto.")
        // The renewed session replaces the stored tokens and sets idDitta from the server's
        // answer.
        Archivio.salvaSessione(sessione)
        Esito.Ok(Unit)
    }

    /** Cambia l'azienda della sessione già aperta. */
    suspend fun cambiaAzienda(codice: String): Esito<Unit> = chiama {
        val gettone = Archivio.gettoneRinnovo
            ?: return@chiama Esito.Errore("Sessione non aperta.")
        val risposta = ClientHttp.api().rinnova(
            RichiestaRinnovo(refreshToken = gettone, idDitta = null, azienda = codice)
        )
        if (!risposta.isSuccessful) return@chiama erroreDaRisposta(risposta)
        val sessione = risposta.body()
            ?: return@chiama Esito.Errore("Il server ha risposto senza contenuto.")
        Archivio.salvaSessione(sessione)
        // Cambiando azienda si azzera il terminale scelto.
        Archivio.terminale = null
        Archivio.terminaleId = null
        Esito.Ok(Unit)
    }

    /** Chiude la sessione sul server (best effort) e in locale. */
    suspend fun esci() {
        // The server logout is attempted only when a refresh token exists. This method is not
        // wrapped in chiama, so it runs on the caller's dispatcher.
        val gettone = Archivio.gettoneRinnovo
        if (gettone != null) {
            // Un errore nella chiusura sul server viene ignorato.
            runCatching { ClientHttp.api().esci(RichiestaUscita(gettone)) }
        }
        // Local cleanup always happens, whether the server call failed or was skipped.
        Archivio.chiudiSessione()
        _contesto.value = null
        ClientHttp.dimentica()
    }

    /** Traduce una risposta non valida in un errore leggibile. */
    private fun erroreDaRisposta(risposta: Response<*>): Esito.Errore {
        val corpo = runCatching { risposta.errorBody()?.string() }.getOrNull()
        val messaggio = corpo?.takeIf { it.isNotBlank() }?.let {
            runCatching {
                val erroreServer = ClientHttp.json.decodeFromString(ErroreServer.serializer(), it)
                erroreServer.errore ?: erroreServer.detail ?: erroreServer.title
            }.getOrNull()
        } ?: when (risposta.code()) {
            401 -> "Utente o password non validi."
            403 -> "Non hai il permesso per questa operazione."
            404 -> "Funzione non disponibile su questo server."
            else -> "Il server ha risposto con un errore (${risposta.code()})."
        }
        return Esito.Errore(messaggio)
    }

    /** Converte ogni fallimento di rete o di configurazione in un Esito. */
    internal suspend fun <T> chiama(blocco: suspend () -> Esito<T>): Esito<T> =
        withContext(Dispatchers.IO) {
            try {
                blocco()
            } catch (e: HttpException) {
                val messaggio = if (e.code() == 404) {
                    "Il server risponde ma non ha l'accesso per i terminali: va aggiornato NewPro sul server."
                } else {
                    "Il server ha risposto con un errore (${e.code()})."
                }
                Esito.Errore(messaggio)
            } catch (e: IOException) {
                // Only here is rete set to true, so callers can tell an unreachable server apart
                // from other errors.
                Esito.Errore("Server non raggiungibile. Controllare la rete e l'indirizzo.", rete = true)
            } catch (e: IllegalStateException) {
                // The exception's own message is shown to the operator when present, otherwise a
                // generic configuration notice.
                Esito.Errore(e.message ?: "Configurazione incompleta.")
            } catch (e: Exception) {
                Esito.Errore("Errore inatteso: ${e.message ?: e.javaClass.simpleName}")
            }
        }
}
