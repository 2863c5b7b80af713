package it.pribetra.newpro.terminale.dati

import android.content.Context
import it.pribetra.newpro.terminale.rete.ClientHttp
import it.pribetra.newpro.terminale.rete.ErroreServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * La coda delle operazioni da spedire al server quando c'è rete.
 *
 * La coda è un file JSON nella cartella privata dell'app, così non sparisce se
 * l'app viene chiusa. Si svuota man mano che ogni operazione va a buon fine.
 */
object CodaOffline {

    private lateinit var file: File
    private val lucchetto = Mutex()

    private val ambito = CoroutineScope(Dispatchers.IO)

    private val _inAttesa = MutableStateFlow<List<Operazione>>(emptyList())
    val inAttesa: StateFlow<List<Operazione>> = _inAttesa.asStateFlow()

    /** Quante operazioni aspettano di partire. */
    val quante: Int get() = _inAttesa.value.size

    fun inizializza(context: Context) {
        // A second call does nothing: the file chosen on the first call stays.
        if (::file.isInitialized) return
        file = File(context.filesDir, "coda-offline.json")
        _inAttesa.value = leggi()
    }

    /**
     * A missing, unreadable or malformed file gives an empty queue, and the next write replaces
     * it.
     */
    private fun leggi(): List<Operazione> = runCatching {
        if (!file.exists()) emptyList()
        else ClientHttp.json.decodeFromString<Contenuto>(file.readText()).operazioni
    }.getOrElse { emptyList() }

    private fun scrivi(operazioni: List<Operazione>) {
        // A failed write is ignored, but the in-memory list still changes, so the file can lag
        // behind until the next successful write.
        runCatching {
            file.writeText(ClientHttp.json.encodeToString(Contenuto(operazioni)))
        }
        _inAttesa.value = operazioni
    }

    /**
     * Mette in coda una chiamata da spedire più tardi.
     *
     * @param chiave identifica l'operazione: una già in coda con la stessa
     *   chiave viene sostituita.
     */
    suspend fun accoda(chiave: String, descrizione: String, percorso: String, corpo: String) {
        lucchetto.withLock {
            // The replaced operation is appended at the end, so it loses its place in the queue
            // and its tentativi restart from 0.
            val senzaDoppioni = _inAttesa.value.filterNot { it.id == chiave }
            val nuova = Operazione(
                id = chiave,
                descrizione = descrizione,
                percorso = percorso,
                corpo = corpo,
                creataIl = System.currentTimeMillis(),
            )
            scrivi(senzaDoppioni + nuova)
        }
    }

    /** Toglie dalla coda un'operazione. */
    suspend fun scarta(chiave: String) {
        lucchetto.withLock {
            scrivi(_inAttesa.value.filterNot { it.id == chiave })
        }
    }

    /** Svuota tutta la coda. */
    suspend fun svuota() {
        lucchetto.withLock { scrivi(emptyList()) }
    }

    /**
     * Prova a spedire tutto quello che è in coda.
     *
     * @return quante operazioni sono partite. Quelle non riuscite restano in
     *   coda con un tentativo in più; dopo un errore di rete le successive non
     *   vengono nemmeno provate.
     */
    suspend fun invia(): Int {
        // Without a file, server address or token, nothing is sent and the queue is left as it is.
        if (!::file.isInitialized) return 0
        val indirizzo = Archivio.indirizzoServer ?: return 0
        val gettone = Archivio.gettoneAccesso ?: return 0
        return lucchetto.withLock {
            var fatte = 0
            val rimaste = mutableListOf<Operazione>()
            var reteCaduta = false

            for (op in _inAttesa.value) {
                // After a network failure the remaining operations keep their order and are not
                // counted as attempts.
                if (reteCaduta) { rimaste.add(op); continue }

                // A copy with the new count takes the error, so the objects already in inAttesa
                // stay as they are, inAttesa changes and the list redraws.
                val prova = op.copy(tentativi = op.tentativi + 1)
                val esito = spedisci(indirizzo, gettone, prova)
                when (esito) {
                    Esiti.OK -> fatte++
                    Esiti.RIFIUTATA -> {
                        rimaste.add(prova)
                    }
                    Esiti.RETE -> {
                        reteCaduta = true
                        rimaste.add(prova)
                    }
                }
            }
            // The file is written once, after the loop; operations that succeeded are dropped
            // simply by leaving them out of rimaste.
            scrivi(rimaste)
            fatte
        }
    }

    /**
     * Tenta di svuotare la coda in sottofondo.
     *
     * [suFine] viene chiamato soltanto se è partita almeno un'operazione.
     */
    fun inviaInSottofondo(suFine: ((quante: Int) -> Unit)? = null) {
        // The empty check runs outside the lock; suFine is invoked on an IO thread.
        if (!::file.isInitialized || _inAttesa.value.isEmpty()) return
        ambito.launch {
            val fatte = invia()
            if (fatte > 0) suFine?.invoke(fatte)
        }
    }

    private enum class Esiti { OK, RIFIUTATA, RETE }

    /**
     * Spedisce davvero una singola operazione, con un client OkHttp a parte in
     * HTTP/1.1.
     */
    private fun spedisci(indirizzo: String, gettone: String, op: Operazione): Esiti {
        // A new client is built for every operation sent.
        val client = OkHttpClient.Builder()
            .protocols(listOf(Protocol.HTTP_1_1))
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()

        val richiesta = Request.Builder()
            .url(ClientHttp.normalizza(indirizzo) + op.percorso)
            .header("Authorization", "Bearer $gettone")
            .post(op.corpo.toRequestBody("application/json".toMediaType()))
            .build()

        return try {
            client.newCall(richiesta).execute().use { r ->
                if (r.isSuccessful) Esiti.OK
                // Un 401 è trattato come rete caduta: l'operazione resta in
                // coda e l'invio delle successive si ferma.
                else if (r.code == 401) Esiti.RETE
                else {
                    op.ultimoErrore = messaggio(r.body?.string())
                    Esiti.RIFIUTATA
                }
            }
        } catch (e: IOException) {
            op.ultimoErrore = "Rete assente."
            Esiti.RETE
        } catch (e: Exception) {
            op.ultimoErrore = e.message
            Esiti.RIFIUTATA
        }
    }

    private fun messaggio(corpo: String?): String? {
        if (corpo.isNullOrBlank()) return null
        return runCatching {
            val e = ClientHttp.json.decodeFromString<ErroreServer>(corpo)
            // The server's own errore text wins over detail, then title; a body that is not that
            // JSON gives null.
            e.errore ?: e.detail ?: e.title
        }.getOrNull()
    }

    @Serializable
    private data class Contenuto(val operazioni: List<Operazione> = emptyList())

    /**
     * Un'operazione messa in coda.
     */
    @Serializable
    data class Operazione(
        /** Chiave dell'operazione. */
        val id: String,
        /** Per l'elenco: dice di che cosa si tratta. */
        val descrizione: String,
        /** Il percorso POST sul web service. */
        val percorso: String,
        /** Il corpo della richiesta già serializzato. */
        val corpo: String,
        val creataIl: Long,
        var tentativi: Int = 0,
        var ultimoErrore: String? = null,
    )
}
