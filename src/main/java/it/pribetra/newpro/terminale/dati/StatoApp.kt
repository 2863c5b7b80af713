package it.pribetra.newpro.terminale.dati

import it.pribetra.newpro.terminale.rete.ClientHttp
import it.pribetra.newpro.terminale.rete.ErroreServer

import retrofit2.Response

/**
 * Esegue la chiamata nella sessione autenticata trasformando le risposte
 * non riuscite in un messaggio leggibile.
 */
suspend fun <T> chiamaApi(blocco: suspend () -> Response<T>): Esito<T> = StatoApp.chiama {
    val risposta = blocco()
    if (risposta.isSuccessful) {
        // A successful status with an empty body is still treated as an error.
        val corpo = risposta.body() ?: return@chiama Esito.Errore("Il server ha risposto senza contenuto.")
        Esito.Ok(corpo)
    } else {
        // Reading the error body may throw. Any failure falls back to the status-code message.
        val testo = runCatching { risposta.errorBody()?.string() }.getOrNull()
        val errore = testo?.takeIf { it.isNotBlank() }?.let {
            runCatching {
                // The server text is taken in this order: errore, then detail, then title. Invalid
                // JSON gives null.
                ClientHttp.json.decodeFromString(ErroreServer.serializer(), it)
                    .let { e -> e.errore ?: e.detail ?: e.title }
            }.getOrNull()
        }
        // For example, a 500 with no readable body gives "Il server ha risposto con un errore
        // (500)."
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
    // This uses the same mapping as chiamaApi. seErrore returns Nothing, so it must throw or
    // return non-locally.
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
