// Server ERP di prova, un sostituto del server ERP per i test e le prove dell'app (non il server vero).
// Questo file: lo stato in memoria (caricato da dati.json), il modello dei dati, la lettura dei codici,
// le giacenze calcolate dai movimenti, e l'accesso (login, società, rinnovo, uscita, contesto, mio lavoro).
package stubs

import kotlinx.serialization.json.*
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.UUID
import kotlin.math.abs

internal class ErroreHttp(val stato: Int, messaggio: String) : Exception(messaggio)

internal fun errore(stato: Int, messaggio: String): Nothing = throw ErroreHttp(stato, messaggio)

// --- JSON: lettura e scrittura ---

internal fun JsonObject.s(k: String): String? = (this[k] as? JsonPrimitive)?.takeUnless { it is JsonNull }?.content
internal fun JsonObject.t(k: String): String? = s(k)?.trim()?.takeIf { it.isNotEmpty() }
internal fun JsonObject.i(k: String): Int? = (this[k] as? JsonPrimitive)?.doubleOrNull?.toInt()
internal fun JsonObject.d(k: String): Double? = (this[k] as? JsonPrimitive)?.doubleOrNull
internal fun JsonObject.b(k: String): Boolean? = (this[k] as? JsonPrimitive)?.booleanOrNull
internal fun JsonObject.l(k: String): List<JsonObject> = (this[k] as? JsonArray)?.mapNotNull { it as? JsonObject } ?: emptyList()
internal fun JsonObject.sl(k: String): List<String> =
    (this[k] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.takeUnless { p -> p is JsonNull }?.content } ?: emptyList()

/** "1 documento", "3 documenti". */
internal fun n(x: Int, uno: String, molti: String) = "$x ${if (x == 1) uno else molti}"

internal fun arrot(x: Double) = Math.round(x * 1_000_000) / 1_000_000.0
internal fun num(x: Double): String = arrot(x).let { if (it == Math.floor(it)) it.toLong().toString() else it.toString() }

/** Da valore Kotlin a JSON. Le chiavi con valore null non si scrivono: per l'app valgono il default. */
internal fun js(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is Boolean -> JsonPrimitive(v)
    is Int -> JsonPrimitive(v)
    is Double -> JsonPrimitive(arrot(v))
    is Number -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject(v.entries.filter { it.value != null }.associate { it.key.toString() to js(it.value) })
    is Iterable<*> -> JsonArray(v.map { js(it) })
    else -> JsonPrimitive(v.toString())
}

internal fun o(vararg p: Pair<String, Any?>) = js(mapOf(*p)) as JsonObject

// --- Modello ---

internal class Articolo(o: JsonObject) {
    val id = o.i("id")!!
    val codice = o.s("codice")!!
    val descrizione = o.s("descrizione") ?: ""
    val um = o.s("um") ?: "PZ"
    val barcode = o.sl("barcode")
    val codiciFornitore = o.sl("codiciFornitore")
    val lotti = o.b("lotti") ?: false
    val varianti = (o["varianti"] as? JsonObject)?.mapValues { it.value.jsonPrimitive.content } ?: emptyMap()
    val scortaMinima = o.d("scortaMinima") ?: 0.0
    val umAlternativa = o.s("umAlternativa")
    val fattoreAlternativa = o.d("fattoreAlternativa") ?: 0.0
}

internal class Origine(val lotto: String, val quantita: Double, val documento: String)

internal class Lotto(val codice: String, val articolo: String, val scadenza: String?, val origini: MutableList<Origine> = mutableListOf()) {
    constructor(o: JsonObject) : this(o.s("codice")!!, o.s("articolo")!!, o.s("scadenza"),
        o.l("origini").map { Origine(it.s("lotto")!!, it.d("quantita") ?: 0.0, it.s("documento") ?: "") }.toMutableList())
}

/** Dove sta la merce: articolo, magazzino, scaffale ("" = senza scaffale), lotto e variante ("" = nessuno). */
internal data class Pos(val articolo: String, val magazzino: Int, val ubicazione: String, val lotto: String, val variante: String)

internal class Movimento(
    val data: String, val pos: Pos, val quantita: Double, val documento: String, val causale: String,
    val controparte: String?, val interno: Boolean,
)

internal class Collo(
    val id: Int, val documentoId: Int, val numero: Int, val codice: String, val codiceEsterno: String? = null,
    val pallet: Boolean = false, val peso: Double = 0.0, val storico: Boolean = false,
    var caricato: Boolean = false, var caricatoIl: String? = null, var caricatoDa: String? = null,
)

/** Riga di un documento di prelievo o di un buono. */
internal class Riga(o: JsonObject) {
    val id = o.i("id")!!
    val articolo = o.s("articolo")
    val descrizione = o.s("descrizione")
    val um = o.s("um")
    val quantita = o.d("quantita") ?: 0.0
    var lotto = o.s("lotto")
    var ubicazione = o.s("ubicazione")
    val variante = o.s("variante")
    var colloId = o.i("collo")
    var fatta = o.b("fatta") ?: (colloId != null)
    var prelevata = o.d("prelevata") ?: if (fatta) quantita else null
}

/** Documento di prelievo (spedizione) o buono di prelievo materiali. */
internal class Documento(o: JsonObject, prefissoCollo: String) {
    val id = o.i("id")!!
    val numero = o.s("numero")!!
    val data = o.s("data") ?: ""
    val ditta = o.i("ditta") ?: 1
    val cliente = o.s("cliente") ?: ""
    val destinazione = o.s("destinazione")
    val causale = o.s("causale") ?: ""
    val terminaleId = o.i("terminale")
    val note = o.s("note")
    var chiuso = o.b("chiuso") ?: false
    val magazzino = o.i("magazzino") ?: 1
    val magazzinoDestinazione = o.i("magazzinoDestinazione")
    val ordine = o.s("ordine")
    val ordineId = o.i("ordineId")
    val commessa = o.s("commessa")
    val righe = o.l("righe").map(::Riga)
    val colli = o.l("colli").map {
        val id = it.i("id")!!
        Collo(id, this.id, it.i("numero") ?: 1, it.s("codice") ?: "%s%06d".format(prefissoCollo, id), it.s("codiceEsterno"),
            it.b("pallet") ?: false, it.d("peso") ?: 0.0, it.b("storico") ?: false, it.b("caricato") ?: false,
            it.s("caricatoIl"), it.s("caricatoDa"))
    }.toMutableList()
    val fatte get() = righe.count { it.fatta }
}

internal class RigaOrdine(o: JsonObject) {
    val id = o.i("id")!!
    val articolo = o.s("articolo")!!
    val variante = o.s("variante")
    val ordinata = o.d("ordinata") ?: 0.0
    var ricevuta = o.d("ricevuta") ?: 0.0
    val prezzo = o.d("prezzo") ?: 0.0
    val codiceFornitore = o.s("codiceFornitore")
    val scadenzaObbligatoria = o.b("scadenzaObbligatoria") ?: false
    val mesiScadenza = o.i("mesiScadenza") ?: 0
    val residuo get() = maxOf(0.0, ordinata - ricevuta)
}

internal class OrdineFornitore(o: JsonObject) {
    val id = o.i("id")!!
    val numero = o.s("numero")!!
    val data = o.s("data") ?: ""
    val ditta = o.i("ditta") ?: 1
    val fornitore = o.i("fornitore")!!
    val causale = o.i("causale") ?: 1
    val tipoDocumento = o.s("tipoDocumento") ?: ""
    val righe = o.l("righe").map(::RigaOrdine)
}

internal class Componente(o: JsonObject) {
    val id = o.i("id")!!
    val articolo = o.s("articolo")!!
    val variante = o.s("variante")
    val lotto = o.s("lotto")
    val perUnita = o.d("perUnita") ?: 0.0
    var residuo = o.d("residuo") ?: 0.0
}

internal class Prodotto(o: JsonObject) {
    val id = o.i("id")!!
    val articolo = o.s("articolo")!!
    val variante = o.s("variante")
    val ordinata = o.d("ordinata") ?: 0.0
    var versata = o.d("versata") ?: 0.0
    var saldato = o.b("saldato") ?: false
    val lotto = o.s("lotto")
    val lottiObbligatori = o.b("lottiObbligatori") ?: false
    val componenti = o.l("componenti").map(::Componente)
    val residuo get() = if (saldato) 0.0 else maxOf(0.0, ordinata - versata)
}

internal class Fase(o: JsonObject) {
    val id = o.i("id")!!
    val sequenza = o.i("sequenza") ?: 0
    val fase = o.s("fase")
    val descrizione = o.s("descrizione")
    val risorse = o.sl("risorse")
    val daFare = o.d("daFare") ?: 0.0
    var dichiarata = o.d("dichiarata") ?: 0.0
    var scarti = o.d("scarti") ?: 0.0
    val minutiPrevisti = o.d("minutiPrevisti") ?: 0.0
    var minutiDichiarati = o.d("minutiDichiarati") ?: 0.0
    var dichiarazioni = o.i("dichiarazioni") ?: 0
    var chiusa = o.b("chiusa") ?: false
    val residua get() = maxOf(0.0, daFare - dichiarata)
}

internal class OrdineProduzione(o: JsonObject) {
    val id = o.i("id")!!
    val numero = o.s("numero")!!
    val data = o.s("data") ?: ""
    val consegna = o.s("consegna")
    val ditta = o.i("ditta") ?: 1
    val causale = o.i("causale") ?: 1
    val tipoDocumento = o.s("tipoDocumento") ?: ""
    val unitaProduttiva = o.s("unitaProduttiva")
    val commessa = o.s("commessa")
    val terminaleId = o.i("terminale")
    val prodotti = o.l("prodotti").map(::Prodotto)
    val fasi = o.l("fasi").map(::Fase).sortedBy { it.sequenza }
}

internal class RigaConta(val id: Int, val pos: Pos, val giacenza: Double, var contata: Double?, val aggiunta: Boolean) {
    val differenza get() = contata?.let { it - giacenza }
}

internal class Conteggio(
    val id: Int, val areaId: Int?, val magazzino: Int, val data: String, val esercizio: String, val ditta: Int,
    val terminaleId: Int?, val note: String?, var documento: String?, val righe: MutableList<RigaConta>,
) {
    val chiuso get() = documento != null
    val contate get() = righe.count { it.contata != null }
    val differenze get() = righe.count { (it.differenza ?: 0.0).let { d -> abs(d) > 1e-9 } }
    val stato get() = if (chiuso) 2 else if (contate > 0) 1 else 0
}

internal class Sessione(val utente: JsonObject, val azienda: String, val ditta: Int, val access: String, val refresh: String) {
    val utenteId get() = utente.i("id")!!
}

/** Ciò che un codice letto è risultato essere. */
internal class Lettura(
    val articolo: Articolo? = null, val lotto: String? = null, val quantita: Double? = null,
    val ubicazione: String? = null, val collo: Collo? = null, val come: String = "",
)

// --- Stato ---

internal class Erp(d: JsonObject) {
    val versione = d.s("versioneServer") ?: "prova"
    val grammatica = d["codiceABarre"] as? JsonObject ?: JsonObject(emptyMap())
    val prefissoCollo = grammatica.s("prefissoCollo") ?: "_CL_"
    val separatoreCampi = grammatica.s("separatoreCampi") ?: "."
    val lottoPrima = grammatica.b("lottoPrimaDellaQuantita") ?: true
    val titoli = d.l("funzioni").associate { it.s("codice")!! to (it.s("titolo") ?: it.s("codice")!!) }
    val aziende = d.l("aziende")
    val ditte = d.l("ditte")
    val utenti = d.l("utenti")
    val terminali = d.l("terminali")
    val magazzini = d.l("magazzini").associate { it.i("id")!! to (it.s("descrizione") ?: "") }
    val ubicazioni = d.l("ubicazioni").associate { it.s("codice")!! to it.i("magazzino")!! }
    val magazzinoReparto = d.i("magazzinoReparto") ?: magazzini.keys.last()
    val ubicazioneVersamento = d.s("ubicazioneVersamento") ?: ""
    val articoli = d.l("articoli").map(::Articolo)
    val lotti = d.l("lotti").map(::Lotto).toMutableList()
    val movimenti = d.l("movimenti").map {
        val u = it.s("ubicazione") ?: ""
        Movimento(it.s("data") ?: "", Pos(it.s("articolo")!!, it.i("magazzino") ?: ubicazioni[u] ?: 1, u, it.s("lotto") ?: "",
            it.s("variante") ?: ""), it.d("quantita") ?: 0.0, it.s("documento") ?: "", it.s("causale") ?: "",
            it.s("controparte"), it.b("interno") ?: false)
    }.toMutableList()
    val numeratori = (d["numeratori"] as? JsonObject)?.mapValues { it.value.jsonPrimitive.int }?.toMutableMap() ?: mutableMapOf()
    val prelievi = d.l("prelievi").map { Documento(it, prefissoCollo) }
    val buoni = d.l("buoni").map { Documento(it, prefissoCollo) }
    val fornitori = d.l("fornitori").associate { it.i("id")!! to (it.s("ragioneSociale") ?: "") }
    val causaliRicevimento = d.l("causaliRicevimento")
    val ordiniFornitore = d.l("ordiniFornitore").map(::OrdineFornitore)
    val causaliMovimentazione = d.l("causaliMovimentazione")
    val causaleMovimentazioneProposta = d.i("causaleMovimentazioneProposta")
    val causaliVersamento = d.l("causaliVersamento")
    val ordiniProduzione = d.l("ordiniProduzione").map(::OrdineProduzione)
    val causaliScarto = d.l("causaliScarto")
    val aree = d.l("areeInventario")
    val conteggi = d.l("conteggi").map { c ->
        val mag = c.i("magazzino") ?: 1
        Conteggio(c.i("id")!!, c.i("area"), mag, c.s("data") ?: "", c.s("esercizio") ?: "", c.i("ditta") ?: 1, c.i("terminale"),
            c.s("note"), c.s("documento"), c.l("righe").map {
                RigaConta(it.i("id")!!, Pos(it.s("articolo")!!, mag, it.s("ubicazione") ?: "", it.s("lotto") ?: "", it.s("variante") ?: ""),
                    it.d("giacenza") ?: 0.0, it.d("contata"), it.b("aggiunta") ?: false)
            }.toMutableList())
    }.toMutableList()
    val matricole = d.l("matricole")

    val sessioni = mutableMapOf<String, Sessione>()
    val gettoni = mutableMapOf<String, JsonObject>()
    val ultimoUso = mutableMapOf<Int, JsonObject>()
    val dichiarazioni = mutableMapOf<String, JsonObject>()
    val utilizziScarto = mutableMapOf<Int, Int>()
    private var prossimoId = 90000

    fun nuovoId() = ++prossimoId
    fun numero(serie: String): String = ((numeratori[serie] ?: 0) + 1).also { numeratori[serie] = it }.let { "$serie-$it" }
    val oggi: String get() = LocalDate.now().toString()

    fun art(codice: String?) = articoli.find { it.codice == codice }
    fun terminale(id: Int?) = terminali.find { it.i("id") == id }?.s("codice")
    fun azienda(codice: String) = aziende.first { it.s("codice") == codice }
    fun funzioni(s: Sessione) = azienda(s.azienda).sl("funzioni")

    // --- Giacenze: la somma dei movimenti per posizione ---

    fun giacenze(filtro: (Pos) -> Boolean): List<Pair<Pos, Double>> =
        movimenti.filter { filtro(it.pos) }.groupBy { it.pos }.map { (p, m) -> p to arrot(m.sumOf { it.quantita }) }
            .filter { abs(it.second) > 1e-9 }.sortedWith(compareBy({ it.first.magazzino }, { it.first.ubicazione }, { it.first.articolo }, { it.first.lotto }))

    fun giacenza(p: Pos) = giacenze { it == p }.sumOf { it.second }

    fun muovi(p: Pos, q: Double, documento: String, causale: String, controparte: String? = null, interno: Boolean = false) {
        if (abs(q) > 1e-9) movimenti += Movimento(oggi, p, q, documento, causale, controparte, interno)
    }

    /**
     * Toglie [q] dell'articolo: dallo scaffale indicato se c'è, altrimenti dalle posizioni che ne hanno
     * (solo nel [magazzino] se indicato, prima il [preferito]). Quel che manca va in negativo sulla prima posizione, con un avviso.
     */
    fun preleva(
        articolo: String, q: Double, ubicazione: String?, lotto: String?, variante: String?, documento: String,
        causale: String, controparte: String? = null, interno: Boolean = false, magazzino: Int? = null, preferito: Int? = null,
    ): Pair<List<Pair<Pos, Double>>, String?> {
        val mag = ubicazione?.let { ubicazioni[it] } ?: magazzino
        val candidati = giacenze {
            it.articolo == articolo && (ubicazione == null || it.ubicazione == ubicazione) && (mag == null || it.magazzino == mag) &&
                (lotto == null || it.lotto == lotto) && (variante == null || it.variante == variante)
        }.filter { it.second > 0 }.sortedBy { it.first.magazzino != preferito }
        val prese = mutableListOf<Pair<Pos, Double>>()
        var resta = q
        for ((p, g) in candidati) if (resta > 1e-9) minOf(g, resta).let { prese += p to it; resta -= it }
        var avviso: String? = null
        if (resta > 1e-9) {
            val p = candidati.firstOrNull()?.first ?: Pos(articolo, mag ?: preferito ?: 1, ubicazione ?: "", lotto ?: "", variante ?: "")
            val i = prese.indexOfFirst { it.first == p }
            if (i >= 0) prese[i] = p to prese[i].second + resta else prese += p to resta
            avviso = "Giacenza insufficiente di $articolo" + (ubicazione?.let { " a scaffale $it" } ?: "") + ": manca ${num(resta)}."
        }
        prese.forEach { (p, x) -> muovi(p, -x, documento, causale, controparte, interno) }
        return prese to avviso
    }

    // --- Lettura dei codici ---

    fun collo(codice: String): Collo? {
        val tutti = prelievi.flatMap { it.colli }
        return tutti.find { it.codice.equals(codice, true) || it.codiceEsterno.equals(codice, true) }
            ?: codice.takeIf { it.startsWith(prefissoCollo, true) }?.drop(prefissoCollo.length)?.toIntOrNull()
                ?.let { n -> tutti.find { it.id == n } }
    }

    private fun articoloDa(c: String): Lettura? =
        articoli.find { it.codice.equals(c, true) }?.let { Lettura(it, come = "CODICE") }
            ?: articoli.find { c in it.barcode }?.let { Lettura(it, come = "BARCODE") }
            ?: articoli.find { a -> a.codiciFornitore.any { it.equals(c, true) } }?.let { Lettura(it, come = "CODICE_FORNITORE") }

    /** Collo (prefisso collo), scaffale, articolo (codice, barcode, codice fornitore), lotto, o articolo.lotto.quantità. */
    fun leggi(codice: String): Lettura? {
        val c = codice.trim()
        if (c.isEmpty()) return null
        collo(c)?.let { return Lettura(collo = it, come = "COLLO") }
        ubicazioni.keys.find { it.equals(c, true) }?.let { return Lettura(ubicazione = it, come = "UBICAZIONE") }
        articoloDa(c)?.let { return it }
        lotti.find { it.codice.equals(c, true) }?.let { return Lettura(art(it.articolo), it.codice, come = "LOTTO") }
        val p = c.split(separatoreCampi)
        if (p.size !in 2..3) return null
        val base = articoloDa(p[0]) ?: return null
        val n = p.drop(1).map { it.replace(',', '.').toDoubleOrNull() }
        val (lotto, q) = when {
            p.size == 3 -> if (lottoPrima) p[1] to n[1] else p[2] to n[0]
            n[0] != null && !(base.articolo!!.lotti && lotti.any { it.codice == p[1] }) -> null to n[0]
            else -> p[1] to null
        }
        val lottoNoto = lotto?.let { l -> lotti.find { it.codice.equals(l, true) && it.articolo == base.articolo!!.codice }?.codice ?: l }
        return Lettura(base.articolo, lottoNoto, q, come = base.come + if (lotto != null) "+LOTTO" else "+QUANTITA")
    }

    // --- Accesso e sessione ---

    private fun gettone() = UUID.randomUUID().toString().replace("-", "")

    private fun aziendaUtente(codice: String) = o("codice" to codice, "nome" to azienda(codice).s("nome"))

    private fun apriSessione(u: JsonObject, azienda: String, idDitta: Int?): Sessione {
        val ditta = ditte.find { it.i("id") == idDitta && it.s("azienda") == azienda } ?: ditte.first { it.s("azienda") == azienda }
        return Sessione(u, azienda, ditta.i("id")!!, "acc-" + gettone(), "rin-" + gettone()).also { sessioni[it.access] = it }
    }

    private fun sessioneJson(s: Sessione): JsonObject {
        val az = azienda(s.azienda)
        val adesso = LocalDateTime.now().withNano(0)
        return o(
            "accessToken" to s.access, "refreshToken" to s.refresh,
            "accessTokenScadeIl" to adesso.plusHours(8).toString(), "refreshTokenScadeIl" to adesso.plusDays(30).toString(),
            "utente" to o(
                "id" to s.utenteId, "username" to s.utente.s("username"), "nomeVisualizzato" to s.utente.s("nome"),
                "azienda" to s.azienda, "idDittaAttiva" to s.ditta,
                "ditte" to ditte.filter { it.s("azienda") == s.azienda }.map { o("id" to it.i("id"), "nome" to it.s("nome")) },
                "aziende" to s.utente.sl("aziende").map(::aziendaUtente),
                "permessi" to az.sl("funzioni"), "moduliAttivi" to az.sl("moduli"),
            ),
        )
    }

    fun accedi(r: Rich): JsonElement {
        val c = r.corpo
        val u = utenti.find { it.s("username").equals(c.s("username")?.trim(), true) && it.s("password") == c.s("password") }
            ?: errore(401, "Utente o password non validi.")
        val aziendeUtente = u.sl("aziende")
        val scelta = c.s("azienda")?.takeIf { it in aziendeUtente }
        if (aziendeUtente.size > 1 && scelta == null) {
            val g = gettone()
            gettoni[g] = u
            return o("sceltaSocieta" to true, "gettone" to g, "aziende" to aziendeUtente.map(::aziendaUtente))
        }
        return sessioneJson(apriSessione(u, scelta ?: aziendeUtente.first(), c.i("idDitta")))
    }

    fun accediSocieta(r: Rich): JsonElement {
        val valori = r.corpo.values.mapNotNull { (it as? JsonPrimitive)?.takeIf { p -> p.isString }?.content }
        val g = r.corpo.s("gettone") ?: valori.getOrNull(0)
        val az = r.corpo.s("azienda") ?: valori.getOrNull(1)
        val u = gettoni.remove(g) ?: errore(401, "Accesso scaduto: ripetere l'accesso.")
        if (az !in u.sl("aziende")) errore(403, "L'utente ${u.s("username")} non lavora per la società $az.")
        return sessioneJson(apriSessione(u, az!!, null))
    }

    fun rinnova(r: Rich): JsonElement {
        val c = r.corpo
        val vecchia = sessioni.values.find { it.refresh == c.s("refreshToken") } ?: errore(401, "Sessione scaduta: accedere di nuovo.")
        val az = c.t("azienda") ?: vecchia.azienda
        if (az !in vecchia.utente.sl("aziende")) errore(403, "L'utente ${vecchia.utente.s("username")} non lavora per la società $az.")
        val idDitta = c.i("idDitta")?.takeIf { it > 0 }
        if (idDitta != null && ditte.none { it.i("id") == idDitta && it.s("azienda") == az }) {
            errore(403, "La ditta $idDitta non è della società $az.")
        }
        sessioni.remove(vecchia.access)
        return sessioneJson(apriSessione(vecchia.utente, az, idDitta ?: vecchia.ditta.takeIf { az == vecchia.azienda }))
    }

    fun esci(r: Rich): JsonElement? {
        val valori = r.corpo.values.mapNotNull { (it as? JsonPrimitive)?.content }.toSet()
        sessioni.values.removeIf { it.refresh in valori || it.access == r.token }
        return null
    }

    fun contesto(r: Rich): JsonElement {
        val s = r.s
        val az = azienda(s.azienda)
        val ditta = { d: JsonObject -> o("id" to d.i("id"), "nome" to d.s("nome"), "corrente" to (d.i("id") == s.ditta)) }
        return o(
            "azienda" to az.s("nome"),
            "ditta" to ditta(ditte.first { it.i("id") == s.ditta }),
            "ditte" to ditte.filter { it.s("azienda") == s.azienda }.map(ditta),
            "aziende" to s.utente.sl("aziende").map { o("codice" to it, "nome" to azienda(it).s("nome"), "corrente" to (it == s.azienda)) },
            "funzioni" to funzioni(s).map { o("codice" to it, "titolo" to titoli[it]) },
            "terminali" to terminali.filter { it.s("azienda") == s.azienda }
                .map { o("id" to it.i("id"), "codice" to it.s("codice"), "descrizione" to it.s("descrizione"), "attivo" to (it.b("attivo") ?: true)) },
            "codiceABarre" to grammatica,
            "moduloLogisticaAttivo" to (az.b("logistica") ?: false),
            "versioneServer" to versione,
        )
    }

    fun mioLavoro(r: Rich): JsonElement {
        val s = r.s
        val t = r.qi("terminaleId")
        val voci = mutableListOf<JsonObject>()
        fun voce(f: String, daFare: Int, mie: Int, nota: String) {
            if (f in funzioni(s) && daFare > 0) voci += o("funzione" to f, "nota" to nota, "daFare" to daFare, "mie" to mie)
        }
        val pr = prelievi.filter { it.ditta == s.ditta && !it.chiuso }
        voce("prelievo", pr.size, pr.count { t != null && it.terminaleId == t },
            "${n(pr.size, "documento", "documenti")}, ${n(pr.sumOf { d -> d.righe.count { !it.fatta } }, "riga", "righe")} da prelevare")
        val bu = buoni.filter { it.ditta == s.ditta && statoBuono(it) < 2 }
        voce("prelievo-materiali", bu.size, bu.count { t != null && it.terminaleId == t }, "${n(bu.size, "buono", "buoni")} da preparare")
        val co = colliPronti(s).count { !it.second.caricato }
        voce("carico-mezzo", co, 0, "${n(co, "collo", "colli")} da caricare")
        val ct = conteggi.count { it.ditta == s.ditta && !it.chiuso }
        voce("inventario", ct, 0, "${n(ct, "conteggio aperto", "conteggi aperti")}")
        val of = ordiniFornitore.filter { it.ditta == s.ditta && it.righe.any { r -> r.residuo > 0 } }
        voce("ricevimento", of.size, 0, "${n(of.size, "ordine aperto", "ordini aperti")} da ${n(of.map { it.fornitore }.toSet().size, "fornitore", "fornitori")}")
        val op = ordiniProduzione.filter { it.ditta == s.ditta && it.prodotti.any { p -> p.residuo > 0 } }
        voce("versamento", op.size, op.count { t != null && it.terminaleId == t }, "${n(op.size, "ordine", "ordini")} da versare")
        val fasi = ordiniProduzione.filter { it.ditta == s.ditta }.flatMap { op2 -> op2.fasi.filter { !it.chiusa }.map { op2 to it } }
        voce("avanzamento", fasi.size, 0, "${n(fasi.size, "fase aperta", "fasi aperte")}, ${fasi.count { inRitardo(it.first, it.second) }} in ritardo")
        return o("voci" to voci, "daFare" to voci.sumOf { it.i("daFare")!! }, "mie" to voci.sumOf { it.i("mie")!! })
    }
}
