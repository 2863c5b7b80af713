// Server ERP di prova, un sostituto del server ERP per i test e le prove dell'app (non il server vero).
// Questo file: il server HTTP (JDK com.sun.net.httpserver) su 127.0.0.1, l'elenco dei percorsi che l'app
// chiama, il controllo del gettone Bearer e le risposte d'errore {errore, detail, title}.
// Avvio a mano: main(porta, [file dati]); nei test: ServerErp().avvia(0), indirizzo, chiudiSessioni(), primaDi, ferma().
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.*
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Una chiamata: gli id numerici del percorso, la query, il corpo JSON e la sessione del gettone. */
internal class Rich(val ids: List<Int>, val q: Map<String, String>, val corpo: JsonObject, val sessione: Sessione?, val token: String?) {
    val id get() = ids.first()
    val s get() = sessione!!
    fun qs(k: String) = q[k]?.trim()?.takeIf { it.isNotEmpty() }
    fun qi(k: String) = qs(k)?.toIntOrNull()
    fun qb(k: String) = qs(k)?.toBooleanStrictOrNull()
}

/** Il server ERP di prova. I dati partono da [file] e poi vivono in memoria fino a [ferma]. */
class ServerErp(file: File = File("stubs/dati.json")) {
    private val erp = Erp(Json.parseToJsonElement(file.readText()).jsonObject)
    private var http: HttpServer? = null
    private var esecutore: ExecutorService? = null

    /** "http://127.0.0.1:PORTA/" */
    val indirizzo: String get() = "http://127.0.0.1:${(http ?: error("Server non avviato.")).address.port}/"

    fun avvia(porta: Int = 0): ServerErp {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), porta), 0)
        val es = Executors.newFixedThreadPool(4) { Thread(it, "server-erp-prova").apply { isDaemon = true } }
        s.executor = es
        s.createContext("/") { rispondi(it) }
        s.start()
        http = s
        esecutore = es
        println("Server ERP di prova su $indirizzo")
        return this
    }

    fun ferma() {
        http?.stop(0)
        esecutore?.shutdownNow()
        http = null
        esecutore = null
    }

    /** Per i test: chiamata prima di servire ogni richiesta, con la chiave ("POST api/…") e la query; può trattenerla. */
    @Volatile var primaDi: ((String, Map<String, String>) -> Unit)? = null

    /** Chiude ogni sessione: la prossima chiamata dell'app riceve 401. */
    fun chiudiSessioni() = synchronized(erp) { erp.sessioni.clear(); erp.gettoni.clear() }

    private val anonime = setOf("POST api/v2/auth/login", "POST api/v2/auth/login/societa", "POST api/v2/auth/refresh", "POST api/v2/auth/logout")

    private val rotte = mapOf<String, Erp.(Rich) -> JsonElement?>(
        "POST api/v2/auth/login" to Erp::accedi,
        "POST api/v2/auth/login/societa" to Erp::accediSocieta,
        "POST api/v2/auth/refresh" to Erp::rinnova,
        "POST api/v2/auth/logout" to Erp::esci,
        "GET api/v2/terminale/contesto" to Erp::contesto,
        "GET api/v2/terminale/mio-lavoro" to Erp::mioLavoro,
        "GET api/logistica/aree-inventario" to Erp::areeInventario,
        "POST api/logistica/inventario" to Erp::apriConteggio,
        "GET api/logistica/inventario" to Erp::elencoConteggi,
        "GET api/logistica/inventario/{}" to Erp::conteggio,
        "POST api/logistica/inventario/{}/conta" to Erp::conta,
        "GET api/logistica/inventario/{}/anteprima" to Erp::anteprimaRettifica,
        "POST api/logistica/inventario/{}/rettifica" to Erp::rettifica,
        "GET api/logistica/prelievo" to Erp::codaPrelievo,
        "GET api/logistica/prelievo/{}" to Erp::dettaglioPrelievo,
        "POST api/logistica/prelievo/{}/leggi" to Erp::leggiInPrelievo,
        "POST api/logistica/prelievo/{}/riga" to Erp::confermaRigaPrelievo,
        "POST api/logistica/prelievo/{}/colli" to Erp::creaCollo,
        "POST api/logistica/prelievo/{}/chiudi" to Erp::chiudiPrelievo,
        "GET api/logistica/buoni" to Erp::codaBuoni,
        "GET api/logistica/buoni/{}" to Erp::dettaglioBuono,
        "POST api/logistica/buoni/{}/righe" to Erp::confermaRigaBuono,
        "POST api/logistica/buoni/{}/leggi" to Erp::leggiSulBuono,
        "POST api/logistica/buoni/{}/chiudi" to Erp::chiudiBuono,
        "GET api/logistica/carico" to Erp::codaCarico,
        "POST api/logistica/carico/leggi" to Erp::leggiCollo,
        "POST api/logistica/carico" to Erp::caricaColli,
        "GET api/logistica/ricevimento/contesto" to Erp::contestoRicevimento,
        "GET api/logistica/ricevimento/fornitori" to Erp::fornitoriDaRicevere,
        "GET api/logistica/ricevimento/ordini" to Erp::ordiniDaRicevere,
        "POST api/logistica/ricevimento" to Erp::registraRicevimento,
        "GET api/logistica/movimentazione/contesto" to Erp::contestoMovimentazione,
        "POST api/logistica/movimentazione/leggi" to Erp::leggiPerMovimentazione,
        "POST api/logistica/movimentazione" to Erp::salvaMovimentazione,
        "GET api/magazzino/disponibilita/terminale" to Erp::disponibilitaTerminale,
        "GET api/magazzino/disponibilita/ubicazione" to Erp::disponibilitaUbicazione,
        "GET api/magazzino/disponibilita" to Erp::disponibilita,
        "GET api/magazzino/rintracciabilita/terminale" to Erp::rintracciabilita,
        "GET api/magazzino/matricole" to Erp::cercaMatricole,
        "GET api/magazzino/matricole/{}/storia" to Erp::storiaMatricola,
        "GET api/logistica/versamento/contesto" to Erp::contestoVersamento,
        "GET api/logistica/versamento/coda" to Erp::codaVersamento,
        "POST api/logistica/versamento" to Erp::registraVersamento,
        "GET api/avanzamento/coda" to Erp::codaFasi,
        "GET api/avanzamento/causali-scarto" to Erp::elencoCausaliScarto,
        "POST api/avanzamento/dichiara" to Erp::dichiara,
    )

    private fun gestisci(ex: HttpExchange): Pair<Int, JsonElement?> {
        val uri = ex.requestURI
        // Il server può stare sotto un prefisso: conta solo ciò che parte da "api/".
        val percorso = uri.rawPath.let { p -> p.indexOf("/api/").let { if (it >= 0) p.substring(it + 1) else p.trimStart('/') } }.trimEnd('/')
        val seg = percorso.split('/')
        val chiave = ex.requestMethod.uppercase() + " " + seg.joinToString("/") { if (it.toIntOrNull() != null) "{}" else it }
        val rotta = rotte[chiave] ?: errore(404, "Funzione non disponibile su questo server: ${ex.requestMethod} /$percorso.")
        val dec = { x: String -> URLDecoder.decode(x, Charsets.UTF_8) }
        val query = (uri.rawQuery ?: "").split('&').filter { it.isNotEmpty() }
            .associate { it.substringBefore('=').let(dec) to it.substringAfter('=', "").let(dec) }
        primaDi?.invoke(chiave, query)
        val testo = ex.requestBody.readBytes().decodeToString()
        val corpo = if (testo.isBlank()) JsonObject(emptyMap()) else
            runCatching { Json.parseToJsonElement(testo).jsonObject }.getOrElse { errore(400, "Richiesta non valida: il corpo non è un oggetto JSON.") }
        val token = ex.requestHeaders.getFirst("Authorization")?.trim()?.takeIf { it.startsWith("Bearer ", true) }?.drop(7)?.trim()
        return synchronized(erp) {
            val sessione = if (chiave in anonime) null else erp.sessioni[token] ?: errore(401, "Sessione scaduta o non valida: accedere di nuovo.")
            200 to erp.rotta(Rich(seg.mapNotNull { it.toIntOrNull() }, query, corpo, sessione, token))
        }
    }

    private fun rispondi(ex: HttpExchange) {
        val (stato, corpo) = try {
            gestisci(ex)
        } catch (e: ErroreHttp) {
            e.stato to erroreJson(e.stato, e.message ?: "")
        } catch (e: Exception) {
            500 to erroreJson(500, "Errore interno del server di prova: ${e.message ?: e.javaClass.simpleName}")
        }
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        val byte = corpo?.toString()?.toByteArray()
        if (byte == null) ex.sendResponseHeaders(204, -1) else {
            ex.sendResponseHeaders(stato, byte.size.toLong())
            ex.responseBody.use { it.write(byte) }
        }
        ex.close()
    }

    private fun erroreJson(stato: Int, messaggio: String) = o(
        "errore" to messaggio, "detail" to messaggio,
        "title" to when (stato) {
            400 -> "Richiesta non valida"; 401 -> "Non autorizzato"; 403 -> "Non permesso"; 404 -> "Non trovato"
            409 -> "Conflitto"; else -> "Errore del server"
        },
    )
}

/** args[0] = porta (0 = libera), args[1] = file dei dati (predefinito stubs/dati.json). */
fun main(args: Array<String>) {
    val server = ServerErp(File(args.getOrElse(1) { "stubs/dati.json" })).avvia(args.getOrNull(0)?.toIntOrNull() ?: 0)
    Runtime.getRuntime().addShutdownHook(Thread { server.ferma() })
    Thread.currentThread().join()
}
