// Server ERP di prova, un sostituto del server ERP per i test e le prove dell'app (non il server vero).
// Questo file: inventario per aree, prelievo a colli, buoni di prelievo materiali, carico del mezzo,
// ricevimento dai fornitori e movimentazione. Ogni conferma cambia lo stato in memoria.
package stubs

import kotlinx.serialization.json.*
import java.time.LocalDate
import java.time.LocalDateTime
import kotlin.math.abs

private fun vuotoNull(s: String) = s.ifEmpty { null }

// --- Inventario ---

private fun Erp.areaJson(a: JsonObject) = o(
    "id" to a.i("id"), "codice" to a.s("codice"), "descrizione" to a.s("descrizione"), "magazzinoId" to a.i("magazzino"),
    "magazzino" to magazzini[a.i("magazzino")], "bloccata" to (a.b("bloccata") ?: false),
)

internal fun Erp.areeInventario(r: Rich): JsonElement {
    val mag = r.qi("magazzinoId")
    val bloccate = r.qb("includiBloccate") ?: false
    return js(aree.filter { (mag == null || it.i("magazzino") == mag) && (bloccate || it.b("bloccata") != true) }.map { areaJson(it) })
}

internal fun Erp.apriConteggio(r: Rich): JsonElement {
    val c = r.corpo
    val area = c.i("areaId")?.let { id -> aree.find { it.i("id") == id } ?: errore(404, "Area $id non trovata.") }
    val mag = c.i("magazzinoId") ?: area?.i("magazzino") ?: errore(400, "Indicare il magazzino.")
    if (mag !in magazzini) errore(404, "Magazzino $mag non trovato.")
    if (area != null && area.i("magazzino") != mag) errore(400, "L'area ${area.s("descrizione")} non è del magazzino ${magazzini[mag]}.")
    if (area?.b("bloccata") == true) errore(409, "L'area ${area.s("descrizione")} è bloccata: non si può contare.")
    conteggi.find { !it.chiuso && it.ditta == r.s.ditta && it.magazzino == mag && it.areaId == area?.i("id") }
        ?.let { return o("id" to it.id, "righe" to it.righe.size) }
    val prefisso = area?.s("prefisso") ?: ""
    val righe = giacenze { it.magazzino == mag && it.ubicazione.startsWith(prefisso) }.filter { it.second > 0 }
        .map { (p, q) -> RigaConta(nuovoId(), p, q, null, false) }.toMutableList()
    val nuovo = Conteggio(nuovoId(), area?.i("id"), mag, c.s("data") ?: oggi, c.s("esercizio") ?: oggi.take(4), r.s.ditta,
        c.i("terminaleId"), c.s("note"), null, righe)
    conteggi += nuovo
    return o("id" to nuovo.id, "righe" to righe.size)
}

private val STATI_CONTEGGIO = listOf("Da contare", "In corso", "Rettificato")

private fun Erp.conteggioTestata(c: Conteggio) = linkedMapOf(
    "id" to c.id, "area" to aree.find { it.i("id") == c.areaId }?.s("descrizione"), "magazzino" to magazzini[c.magazzino],
    "data" to c.data, "esercizio" to c.esercizio, "stato" to c.stato, "statoDescrizione" to STATI_CONTEGGIO[c.stato],
    "documento" to c.documento, "terminale" to terminale(c.terminaleId),
)

internal fun Erp.elencoConteggi(r: Rich): JsonElement {
    val elenco = conteggi.filter { it.ditta == r.s.ditta }.filter {
        when (r.qs("vista")) {
            "aperti", "da-fare", "in-corso", "da-contare" -> !it.chiuso
            "chiusi", "rettificati", "storico" -> it.chiuso
            else -> true
        }
    }.sortedByDescending { it.data }
    return o("conteggi" to elenco.map { js(conteggioTestata(it) + mapOf("righe" to it.righe.size, "contate" to it.contate, "differenze" to it.differenze)) })
}

private fun Erp.conteggioDi(r: Rich) = conteggi.find { it.id == r.id && it.ditta == r.s.ditta } ?: errore(404, "Conteggio ${r.id} non trovato.")

internal fun Erp.conteggio(r: Rich): JsonElement {
    val c = conteggioDi(r)
    return js(conteggioTestata(c) + mapOf(
        "magazzinoId" to c.magazzino, "note" to c.note, "contate" to c.contate, "differenze" to c.differenze, "soloConsultazione" to c.chiuso,
        "righe" to c.righe.map { g ->
            o("id" to g.id, "articoloCodice" to g.pos.articolo, "variante" to vuotoNull(g.pos.variante),
                "descrizione" to (art(g.pos.articolo)?.descrizione ?: ""), "ubicazione" to vuotoNull(g.pos.ubicazione),
                "lotto" to vuotoNull(g.pos.lotto), "aggiunta" to g.aggiunta, "giacenza" to g.giacenza, "contata" to g.contata,
                "differenza" to g.differenza)
        },
    ))
}

internal fun Erp.conta(r: Rich): JsonElement {
    val c = conteggioDi(r)
    if (c.chiuso) errore(409, "Conteggio già rettificato con ${c.documento}: sola consultazione.")
    val b = r.corpo
    val q = b.d("quantita") ?: errore(400, "Indicare la quantità contata.")
    if (q < 0) errore(400, "La quantità contata non può essere negativa.")
    val rigaId = b.i("rigaId")
    val riga = if (rigaId != null) c.righe.find { it.id == rigaId } ?: errore(404, "Riga $rigaId non trovata nel conteggio.") else {
        val codice = b.t("codice") ?: errore(400, "Indicare la riga o il codice dell'articolo.")
        val l = leggi(codice) ?: errore(404, "Codice «$codice» non riconosciuto.")
        val a = l.articolo ?: errore(400, "«$codice» non è un articolo.")
        val ubic = b.t("ubicazione")?.let { u -> ubicazioni.keys.find { it.equals(u, true) } ?: errore(404, "Scaffale «$u» non trovato.") }
        if (ubic != null && ubicazioni[ubic] != c.magazzino) errore(400, "Lo scaffale $ubic non è del magazzino ${magazzini[c.magazzino]}.")
        val lotto = b.t("lotto") ?: l.lotto
        c.righe.find { it.pos.articolo == a.codice && (ubic == null || it.pos.ubicazione == ubic) && (lotto == null || it.pos.lotto == lotto) }
            ?: Pos(a.codice, c.magazzino, ubic ?: "", lotto ?: "", "").let { p -> RigaConta(nuovoId(), p, giacenza(p), null, true).also { c.righe += it } }
    }
    riga.contata = q
    return o("rigaId" to riga.id, "aggiunta" to riga.aggiunta, "contate" to c.contate, "differenze" to c.differenze)
}

internal fun Erp.anteprimaRettifica(r: Rich): JsonElement {
    val c = conteggioDi(r)
    val diff = c.righe.filter { abs(it.differenza ?: 0.0) > 1e-9 }
    return o(
        "differenze" to diff.map {
            o("articoloCodice" to it.pos.articolo, "ubicazione" to vuotoNull(it.pos.ubicazione), "giacenza" to it.giacenza,
                "contata" to it.contata, "differenza" to it.differenza)
        },
        "nonContate" to c.righe.count { it.contata == null },
        "positive" to diff.sumOf { maxOf(0.0, it.differenza!!) },
        "negative" to diff.sumOf { maxOf(0.0, -it.differenza!!) },
    )
}

internal fun Erp.rettifica(r: Rich): JsonElement {
    val c = conteggioDi(r)
    if (c.chiuso) errore(409, "Conteggio già rettificato con ${c.documento}.")
    val zero = r.corpo.b("contaMancantiComeZero") ?: false
    val numero = numero("RI")
    var scritte = 0
    for (g in c.righe) {
        if (g.contata == null && zero) g.contata = 0.0
        val diff = g.differenza ?: continue
        if (abs(diff) > 1e-9) { muovi(g.pos, diff, numero, "Rettifica inventario"); scritte++ }
    }
    c.documento = numero
    return o("documentoId" to nuovoId(), "numero" to numero, "righe" to scritte)
}

// --- Prelievo ---

private val STATI_PRELIEVO = listOf("Da iniziare", "In preparazione", "Preparato")

internal fun statoPrelievo(d: Documento) = when { d.chiuso -> 2; d.fatte > 0 -> 1; else -> 0 }

private fun Erp.prelievoDi(r: Rich) = prelievi.find { it.id == r.id && it.ditta == r.s.ditta } ?: errore(404, "Documento di prelievo ${r.id} non trovato.")

internal fun Erp.codaPrelievo(r: Rich): JsonElement {
    val tutti = prelievi.filter { it.ditta == r.s.ditta }
    val term = r.qi("terminaleId")
    val cerca = r.qs("search")?.lowercase()
    val docs = tutti.filter { d ->
        (term == null || d.terminaleId == term) && (cerca == null || cerca in d.numero.lowercase() || cerca in d.cliente.lowercase()) &&
            when (r.qs("vista")) { "aperti" -> statoPrelievo(d) == 0; "preparati" -> statoPrelievo(d) == 1; else -> true }
    }.take(r.qi("pageSize") ?: 50)
    val liberi = if (term == null) 0 else tutti.count { it.terminaleId == null && !it.chiuso }
    return o(
        "documenti" to docs.map { d ->
            o("id" to d.id, "numero" to d.numero, "data" to d.data, "cliente" to d.cliente, "destinazione" to d.destinazione,
                "causale" to d.causale, "stato" to statoPrelievo(d), "statoDescrizione" to STATI_PRELIEVO[statoPrelievo(d)],
                "terminaleId" to d.terminaleId, "terminale" to terminale(d.terminaleId), "righe" to d.righe.size,
                "righePrelevate" to d.fatte, "colli" to d.colli.size)
        },
        "avviso" to if (liberi > 0) "${n(liberi, "documento da preparare non è assegnato", "documenti da preparare non sono assegnati")} a nessun terminale." else null,
    )
}

private fun colloJson(d: Documento, c: Collo) = o(
    "id" to c.id, "numero" to c.numero, "codice" to c.codice, "codiceEsterno" to c.codiceEsterno, "peso" to c.peso,
    "pallet" to c.pallet, "caricato" to c.caricato, "storico" to c.storico, "righe" to d.righe.count { it.colloId == c.id },
)

internal fun Erp.dettaglioPrelievo(r: Rich): JsonElement {
    val d = prelievoDi(r)
    return o(
        "id" to d.id, "numero" to d.numero, "data" to d.data, "cliente" to d.cliente, "destinazione" to d.destinazione,
        "causale" to d.causale, "stato" to statoPrelievo(d), "statoDescrizione" to STATI_PRELIEVO[statoPrelievo(d)],
        "terminaleId" to d.terminaleId, "terminale" to terminale(d.terminaleId), "note" to d.note,
        "righe" to d.righe.mapIndexed { n, g ->
            val a = art(g.articolo)
            val q = if (g.fatta) g.prelevata ?: g.quantita else g.quantita
            o("id" to g.id, "posizione" to (n + 1) * 10, "articoloId" to a?.id, "articoloCodice" to a?.codice,
                "descrizione" to (g.descrizione ?: a?.descrizione ?: ""), "unitaMisura" to (g.um ?: a?.um), "quantita" to q,
                "quantitaUmArticolo" to q, "lotto" to g.lotto, "ubicazione" to g.ubicazione, "variante" to g.variante,
                "colloId" to g.colloId, "colloNumero" to d.colli.find { it.id == g.colloId }?.numero,
                "gestisceLotti" to (a?.lotti ?: false), "usaVarianti" to (a?.varianti?.isNotEmpty() ?: false))
        },
        "colli" to d.colli.map { colloJson(d, it) },
        "soloConsultazione" to d.chiuso,
    )
}

/** La riga da aprire per un codice letto su un documento: prima quella col lotto letto, poi la prima da fare. */
private fun Erp.rigaPerLettura(d: Documento, codice: String, cosa: String): JsonObject {
    if (d.chiuso) return o("messaggio" to "$cosa ${d.numero} già chiuso: sola consultazione.")
    val l = leggi(codice) ?: return o("messaggio" to "Codice «$codice» non riconosciuto.")
    l.ubicazione?.let { return o("ubicazione" to it, "messaggio" to "Scaffale $it: aprire prima una riga.") }
    val a = l.articolo ?: return o("messaggio" to "«$codice» non è un articolo di questo documento.")
    val righe = d.righe.filter { it.articolo == a.codice }
    if (righe.isEmpty()) return o("messaggio" to "L'articolo ${a.codice} non è in ${d.numero}.")
    val aperte = righe.filter { !it.fatta }
    val g = aperte.find { l.lotto != null && it.lotto == l.lotto } ?: aperte.firstOrNull()
        ?: return o("messaggio" to "L'articolo ${a.codice} è già stato prelevato.")
    return o("rigaId" to g.id, "ubicazione" to g.ubicazione, "lotto" to (l.lotto ?: g.lotto), "quantita" to l.quantita,
        "messaggio" to "${a.codice}: ${num(g.quantita)} ${g.um ?: a.um}" + (g.ubicazione?.let { " a scaffale $it" } ?: ""))
}

internal fun Erp.leggiInPrelievo(r: Rich): JsonElement {
    val d = prelievoDi(r)
    val codice = r.corpo.s("codice")?.trim().orEmpty()
    val c = leggi(codice)?.collo
    if (c != null && !d.chiuso) {
        return if (c.documentoId == d.id) o("colloId" to c.id, "colloNumero" to c.numero, "messaggio" to "Collo ${c.numero} attivo.")
        else o("messaggio" to "Il collo ${c.codice} è del documento ${prelievi.first { it.id == c.documentoId }.numero}.")
    }
    return rigaPerLettura(d, codice, "Documento")
}

private fun Erp.nuovoCollo(d: Documento, pallet: Boolean): Collo {
    val id = nuovoId()
    return Collo(id, d.id, (d.colli.maxOfOrNull { it.numero } ?: 0) + 1, "%s%06d".format(prefissoCollo, id), pallet = pallet).also { d.colli += it }
}

private fun Erp.scaduto(lotto: String?) =
    lotti.find { it.codice == lotto }?.scadenza?.takeIf { it < oggi }?.let { "Attenzione: il lotto $lotto è scaduto il $it." }

/** Lotto e scaffale validi per l'articolo, o errore 400. */
private fun Erp.controlla(a: Articolo?, lotto: String?, ubicazione: String?, q: Double) {
    if (q < 0) errore(400, "Quantità non valida.")
    if (ubicazione != null && ubicazione !in ubicazioni) errore(400, "Scaffale «$ubicazione» non trovato.")
    if (a == null || !a.lotti || q == 0.0) return
    if (lotto == null) errore(400, "Indicare il lotto per l'articolo ${a.codice}.")
    if (lotti.none { it.codice == lotto && it.articolo == a.codice }) errore(400, "Il lotto $lotto non è dell'articolo ${a.codice}.")
}

internal fun Erp.confermaRigaPrelievo(r: Rich): JsonElement {
    val d = prelievoDi(r)
    val b = r.corpo
    val g = d.righe.find { it.id == b.i("rigaId") } ?: errore(404, "Riga ${b.i("rigaId")} non trovata nel documento ${d.numero}.")
    if (g.fatta) return o("avviso" to "Riga già confermata nel collo ${d.colli.find { it.id == g.colloId }?.numero ?: "-"}: nessuna modifica.")
    if (d.chiuso) errore(409, "Documento ${d.numero} già chiuso.")
    val collo = b.i("colloId")?.let { id -> d.colli.find { it.id == id && !it.storico } ?: errore(400, "Il collo $id non è aperto su ${d.numero}.") }
        ?: d.colli.lastOrNull { !it.storico } ?: nuovoCollo(d, false)
    val a = art(g.articolo)
    val q = b.d("quantita") ?: g.quantita
    val lotto = b.t("lotto") ?: g.lotto
    val ubic = b.t("ubicazione")?.let { u -> ubicazioni.keys.find { it.equals(u, true) } ?: u } ?: g.ubicazione
    controlla(a, lotto, ubic, q)
    val avvisi = mutableListOf("Riga confermata nel collo ${collo.numero}.")
    if (a != null && q > 0) preleva(a.codice, q, ubic, lotto, b.t("variante") ?: g.variante, d.numero, d.causale, d.cliente).second?.let(avvisi::add)
    if (q < g.quantita) avvisi += "Prelevati ${num(q)} su ${num(g.quantita)}."
    scaduto(lotto)?.let(avvisi::add)
    g.colloId = collo.id; g.fatta = true; g.prelevata = q; g.lotto = lotto; g.ubicazione = ubic
    return o("avviso" to avvisi.joinToString(" "))
}

internal fun Erp.creaCollo(r: Rich): JsonElement {
    val d = prelievoDi(r)
    if (d.chiuso) errore(409, "Documento ${d.numero} già chiuso: non si aprono colli.")
    val c = nuovoCollo(d, r.corpo.b("pallet") ?: false)
    return o("id" to c.id, "numero" to c.numero, "codice" to c.codice)
}

internal fun Erp.chiudiPrelievo(r: Rich): JsonElement {
    val d = prelievoDi(r)
    if (d.chiuso) return o("avviso" to "Documento ${d.numero} già chiuso.")
    d.chiuso = true
    d.colli.removeAll { c -> !c.storico && d.righe.none { it.colloId == c.id } }
    val mancano = d.righe.size - d.fatte
    return o("avviso" to "Documento ${d.numero} chiuso: ${d.fatte} righe su ${d.righe.size}" +
        (if (mancano > 0) ", $mancano non prelevate" else "") + "; ${n(d.colli.size, "collo pronto", "colli pronti")} per il carico.")
}

// --- Buoni di prelievo materiali ---

private val STATI_BUONO = listOf("Da preparare", "In preparazione", "Preparato")

internal fun statoBuono(d: Documento) = when { d.chiuso || (d.righe.isNotEmpty() && d.fatte == d.righe.size) -> 2; d.fatte > 0 -> 1; else -> 0 }

private fun Erp.buonoDi(r: Rich) = buoni.find { it.id == r.id && it.ditta == r.s.ditta } ?: errore(404, "Buono ${r.id} non trovato.")

internal fun Erp.codaBuoni(r: Rich): JsonElement {
    val term = r.qi("terminaleId")
    val cerca = r.qs("search")?.lowercase()
    val miei = buoni.filter { it.ditta == r.s.ditta && (term == null || it.terminaleId == term) }
    val elenco = miei.filter { d ->
        (cerca == null || cerca in d.numero.lowercase() || cerca in (d.ordine ?: "").lowercase() || cerca in (d.commessa ?: "").lowercase()) &&
            when (r.qs("vista")) {
                "aperti", "da-preparare" -> statoBuono(d) == 0
                "in-preparazione", "in-lavoro" -> statoBuono(d) == 1
                "preparati", "chiusi" -> statoBuono(d) == 2
                "da-fare" -> statoBuono(d) < 2
                else -> true
            }
    }.take(r.qi("pageSize") ?: 50)
    return o(
        "buoni" to elenco.map { d ->
            o("id" to d.id, "numero" to d.numero, "data" to d.data, "causale" to d.causale, "magazzino" to magazzini[d.magazzino],
                "ordine" to d.ordine, "commessa" to d.commessa, "stato" to statoBuono(d), "statoDescrizione" to STATI_BUONO[statoBuono(d)],
                "terminaleId" to d.terminaleId, "terminale" to terminale(d.terminaleId), "righe" to d.righe.size, "righePrelevate" to d.fatte)
        },
        "totale" to miei.size, "daPreparare" to miei.count { statoBuono(it) == 0 },
        "inPreparazione" to miei.count { statoBuono(it) == 1 }, "preparati" to miei.count { statoBuono(it) == 2 },
        "avviso" to if (term != null && miei.isEmpty()) "Nessun buono assegnato al terminale ${terminale(term)}." else null,
    )
}

internal fun Erp.dettaglioBuono(r: Rich): JsonElement {
    val d = buonoDi(r)
    return o(
        "id" to d.id, "numero" to d.numero, "data" to d.data, "causale" to d.causale, "magazzino" to magazzini[d.magazzino],
        "magazzinoDestinazione" to magazzini[d.magazzinoDestinazione], "ordine" to d.ordine, "ordineId" to d.ordineId,
        "commessa" to d.commessa, "stato" to statoBuono(d), "statoDescrizione" to STATI_BUONO[statoBuono(d)],
        "terminaleId" to d.terminaleId, "terminale" to terminale(d.terminaleId), "note" to d.note, "soloConsultazione" to d.chiuso,
        "righe" to d.righe.mapIndexed { n, g ->
            val a = art(g.articolo)
            o("id" to g.id, "posizione" to (n + 1) * 10, "articoloId" to a?.id, "articoloCodice" to a?.codice,
                "descrizione" to (g.descrizione ?: a?.descrizione ?: ""), "unitaMisura" to (g.um ?: a?.um), "variante" to g.variante,
                "quantita" to g.quantita, "quantitaPrelevata" to g.prelevata, "lotto" to g.lotto, "ubicazione" to g.ubicazione,
                "gestisceLotti" to (a?.lotti ?: false), "fatta" to g.fatta)
        },
    )
}

internal fun Erp.confermaRigaBuono(r: Rich): JsonElement {
    val d = buonoDi(r)
    if (d.chiuso) errore(409, "Buono ${d.numero} già chiuso.")
    val b = r.corpo
    val rigaId = b.i("rigaId")
    val righe = if (rigaId == null) d.righe.filter { !it.fatta }
    else listOf(d.righe.find { it.id == rigaId } ?: errore(404, "Riga $rigaId non trovata nel buono ${d.numero}."))
    if (righe.all { it.fatta }) return o("avviso" to "Niente da confermare: righe già prelevate.")
    val dest = d.magazzinoDestinazione
    val arrivo = ubicazioni.entries.firstOrNull { it.value == dest }?.key ?: ""
    val lavori = righe.filter { !it.fatta }.map { g ->
        val q = (if (rigaId != null) b.d("quantita") else null) ?: g.quantita
        val lotto = (if (rigaId != null) b.t("lotto") else null) ?: g.lotto
        val ubic = (if (rigaId != null) b.t("ubicazione") else null) ?: g.ubicazione
        controlla(art(g.articolo), lotto, ubic, q)
        Presa(g, q, lotto, ubic)
    }
    val avvisi = mutableListOf(if (lavori.size == 1) "Riga confermata." else "Confermate ${lavori.size} righe.")
    for ((g, q, lotto, ubic) in lavori) {
        if (g.articolo != null && q > 0) {
            val (prese, avviso) = preleva(g.articolo, q, ubic, lotto, g.variante, d.numero, d.causale, interno = dest != null)
            avviso?.let(avvisi::add)
            if (dest != null) prese.forEach { (p, x) -> muovi(p.copy(magazzino = dest, ubicazione = arrivo), x, d.numero, d.causale, interno = true) }
        }
        scaduto(lotto)?.let(avvisi::add)
        g.fatta = true; g.prelevata = q; g.lotto = lotto; g.ubicazione = ubic
    }
    return o("avviso" to avvisi.joinToString(" "))
}

private data class Presa(val riga: Riga, val quantita: Double, val lotto: String?, val ubicazione: String?)

internal fun Erp.leggiSulBuono(r: Rich): JsonElement = rigaPerLettura(buonoDi(r), r.corpo.s("codice")?.trim().orEmpty(), "Buono")

internal fun Erp.chiudiBuono(r: Rich): JsonElement {
    val d = buonoDi(r)
    if (d.chiuso) return o("avviso" to "Buono ${d.numero} già chiuso.")
    d.chiuso = true
    val mancano = d.righe.size - d.fatte
    return o("avviso" to "Buono ${d.numero} chiuso" + if (mancano > 0) ": $mancano righe non prelevate." else ".")
}

// --- Carico del mezzo ---

/** I colli dei documenti chiusi: pronti per il mezzo. */
internal fun Erp.colliPronti(s: Sessione) = prelievi.filter { it.ditta == s.ditta && it.chiuso }.flatMap { d -> d.colli.map { d to it } }

private fun colloDaCaricare(d: Documento, c: Collo) = o(
    "id" to c.id, "numero" to c.numero, "codice" to c.codice, "codiceEsterno" to c.codiceEsterno, "documentoId" to d.id,
    "documento" to d.numero, "data" to d.data, "cliente" to d.cliente, "destinazione" to d.destinazione, "peso" to c.peso,
    "pallet" to c.pallet, "righe" to d.righe.count { it.colloId == c.id }, "caricato" to c.caricato,
    "caricatoIl" to c.caricatoIl, "caricatoDa" to c.caricatoDa,
)

internal fun Erp.codaCarico(r: Rich): JsonElement {
    val pronti = colliPronti(r.s)
    val cerca = r.qs("search")?.lowercase()
    val elenco = pronti.filter { (d, c) ->
        (cerca == null || listOf(c.codice, d.numero, d.cliente).any { cerca in it.lowercase() }) &&
            when (r.qs("vista")) { "da-caricare" -> !c.caricato; "caricati" -> c.caricato; else -> true }
    }.take(r.qi("pageSize") ?: 100)
    return o("colli" to elenco.map { (d, c) -> colloDaCaricare(d, c) }, "totale" to pronti.size,
        "daCaricare" to pronti.count { !it.second.caricato }, "caricati" to pronti.count { it.second.caricato })
}

internal fun Erp.leggiCollo(r: Rich): JsonElement {
    val codice = r.corpo.s("codice")?.trim().orEmpty()
    val c = collo(codice)
    val d = prelievi.find { it.id == c?.documentoId && it.ditta == r.s.ditta }
    return when {
        c == null || d == null -> o("trovato" to false, "messaggio" to "Collo «$codice» non riconosciuto.")
        !d.chiuso -> o("trovato" to false, "messaggio" to "Il collo ${c.codice} è del documento ${d.numero}, ancora in preparazione.")
        else -> o("trovato" to true, "collo" to colloDaCaricare(d, c))
    }
}

internal fun Erp.caricaColli(r: Rich): JsonElement {
    val ids = (r.corpo["colliIds"] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.intOrNull } ?: emptyList()
    val caricato = r.corpo.b("caricato") ?: true
    val colli = colliPronti(r.s).filter { it.second.id in ids }.map { it.second }
    if (colli.isEmpty()) errore(404, "Nessun collo pronto per il carico fra ${ids.joinToString()}.")
    val cambiati = colli.filter { it.caricato != caricato }
    cambiati.forEach {
        it.caricato = caricato
        it.caricatoIl = if (caricato) LocalDateTime.now().withNano(0).toString() else null
        it.caricatoDa = if (caricato) r.s.utente.s("username") else null
    }
    return o("aggiornati" to cambiati.size)
}

// --- Ricevimento ---

internal fun Erp.contestoRicevimento(r: Rich): JsonElement = o("causali" to causaliRicevimento.map {
    o("id" to it.i("id"), "descrizione" to it.s("descrizione"), "tipoBase" to it.i("tipoBase"), "tipoDocumentoVincolatoId" to it.i("tipoDocumentoVincolatoId"))
})

private fun Erp.ordiniAperti(r: Rich, causale: Int?) =
    ordiniFornitore.filter { it.ditta == r.s.ditta && (causale == null || it.causale == causale) && it.righe.any { g -> g.residuo > 0 } }

internal fun Erp.fornitoriDaRicevere(r: Rich): JsonElement {
    val cerca = r.qs("search")?.lowercase()
    val perFornitore = ordiniAperti(r, r.qi("causaleId")).groupBy { it.fornitore }
    return js(perFornitore.filter { (f, _) -> cerca == null || cerca in fornitori[f].orEmpty().lowercase() }.map { (f, ordini) ->
        o("id" to f, "ragioneSociale" to fornitori[f], "ordini" to ordini.size, "ordineDal" to ordini.minOf { it.data })
    })
}

internal fun Erp.ordiniDaRicevere(r: Rich): JsonElement {
    val f = r.qi("fornitoreId") ?: errore(400, "Indicare il fornitore.")
    return js(ordiniAperti(r, r.qi("causaleId")).filter { it.fornitore == f }.map { of ->
        o("documentoId" to of.id, "numero" to of.numero, "data" to of.data,
            "causale" to causaliRicevimento.find { it.i("id") == of.causale }?.s("descrizione"), "tipoDocumento" to of.tipoDocumento,
            "righe" to of.righe.filter { it.residuo > 0 }.map { g ->
                val a = art(g.articolo)
                o("rigaId" to g.id, "articoloId" to a?.id, "articoloCodice" to g.articolo, "descrizione" to (a?.descrizione ?: ""),
                    "codiceArticoloFornitore" to g.codiceFornitore, "unitaMisura" to a?.um, "variante" to g.variante,
                    "ordinata" to g.ordinata, "giaRicevuta" to g.ricevuta, "residuo" to g.residuo, "prezzo" to g.prezzo,
                    "gestisceLotti" to (a?.lotti ?: false), "scadenzaObbligatoria" to g.scadenzaObbligatoria, "mesiScadenza" to g.mesiScadenza)
            })
    })
}

internal fun Erp.registraRicevimento(r: Rich): JsonElement {
    val b = r.corpo
    val f = b.i("idFornitore") ?: errore(400, "Indicare il fornitore.")
    val fornitore = fornitori[f] ?: errore(404, "Fornitore $f non trovato.")
    val causale = causaliRicevimento.find { it.i("id") == b.i("numeroRichiesta") } ?: causaliRicevimento.first()
    val righe = b.l("righe").ifEmpty { errore(400, "Nessuna riga da ricevere.") }
    val avvisi = mutableListOf<String>()
    val lavori = righe.map { g ->
        val ro = g.i("rigaOrdineId")?.let { id ->
            ordiniFornitore.filter { it.fornitore == f && it.ditta == r.s.ditta }.flatMap { it.righe }.find { it.id == id }
                ?: errore(400, "La riga $id non è di un ordine aperto di $fornitore.")
        }
        val a = art(ro?.articolo) ?: articoli.find { it.id == g.i("articoloId") } ?: errore(400, "Riga senza articolo.")
        val q = g.d("quantita") ?: 0.0
        if (q <= 0) errore(400, "Quantità ricevuta non valida per ${a.codice}.")
        val lotto = g.t("lotto")
        if (a.lotti && lotto == null) errore(400, "Indicare il lotto per l'articolo ${a.codice}.")
        val ubic = g.t("ubicazione")?.let { u -> ubicazioni.keys.find { it.equals(u, true) } ?: errore(400, "Scaffale «$u» non trovato.") }
        var scadenza = g.t("scadenzaLotto")
        if (a.lotti && scadenza == null && ro != null && ro.scadenzaObbligatoria && lotti.none { it.codice == lotto }) {
            scadenza = LocalDate.now().plusMonths(ro.mesiScadenza.toLong()).toString()
            avvisi += "Scadenza del lotto $lotto calcolata: $scadenza."
        }
        Arrivo(ro, a, q, lotto, ubic, scadenza, g.t("variante") ?: ro?.variante)
    }
    val numero = numero("BC")
    for ((ro, a, q, lotto, ubic, scadenza, variante) in lavori) {
        if (lotto != null && lotti.none { it.codice == lotto && it.articolo == a.codice }) lotti += Lotto(lotto, a.codice, scadenza)
        muovi(Pos(a.codice, ubicazioni[ubic] ?: 1, ubic ?: "", lotto ?: "", variante ?: ""), q, numero,
            causale.s("descrizione") ?: "Ricevimento merce", fornitore)
        if (ro != null) {
            ro.ricevuta += q
            if (ro.ricevuta > ro.ordinata + 1e-9) avvisi += "${a.codice}: ricevuto più dell'ordinato (${num(ro.ricevuta)} su ${num(ro.ordinata)})."
        }
    }
    return o("id" to nuovoId(), "numero" to numero, "avvisi" to avvisi.ifEmpty { null })
}

private data class Arrivo(
    val riga: RigaOrdine?, val articolo: Articolo, val quantita: Double, val lotto: String?, val ubicazione: String?,
    val scadenza: String?, val variante: String?,
)

// --- Movimentazione ---

internal fun Erp.contestoMovimentazione(r: Rich): JsonElement = o(
    "causali" to causaliMovimentazione.map {
        o("id" to it.i("id"), "descrizione" to it.s("descrizione"), "conDestinazione" to (it.b("conDestinazione") ?: false),
            "magazzinoProposto" to it.i("magazzinoProposto"), "magazzinoDestinazioneProposto" to it.i("magazzinoDestinazioneProposto"))
    },
    "causalePropostaId" to causaleMovimentazioneProposta,
    "magazzini" to magazzini.map { (id, descr) -> o("id" to id, "descrizione" to descr) },
    "ultimoUso" to ultimoUso[r.s.utenteId],
)

internal fun Erp.leggiPerMovimentazione(r: Rich): JsonElement {
    val mag = r.corpo.i("magazzinoId") ?: errore(400, "Indicare il magazzino.")
    val codice = r.corpo.s("codice")?.trim().orEmpty()
    val l = leggi(codice) ?: return o("ok" to false, "errore" to "Codice «$codice» non riconosciuto.")
    l.ubicazione?.let { u ->
        return if (ubicazioni[u] == mag || ubicazioni[u] == null) o("ok" to true, "ubicazione" to u)
        else o("ok" to false, "errore" to "Lo scaffale $u è del ${magazzini[ubicazioni[u]]}, non del ${magazzini[mag]}.")
    }
    val a = l.articolo ?: return o("ok" to false, "errore" to "«$codice» è un collo: qui si leggono articoli e scaffali.")
    val pos = giacenze { it.articolo == a.codice && it.magazzino == mag && (l.lotto == null || it.lotto == l.lotto) }
    return o("ok" to true, "riga" to o(
        "articoloId" to a.id, "articolo" to a.codice, "descrizione" to a.descrizione, "lotto" to l.lotto, "quantita" to (l.quantita ?: 0.0),
        "unitaMisura" to a.um, "giacenzaOrigine" to pos.sumOf { it.second }, "comeTrovato" to l.come,
        "unitaAlternativa" to a.umAlternativa, "fattoreAlternativa" to a.fattoreAlternativa,
        "variante" to pos.map { it.first.variante }.distinct().singleOrNull()?.ifEmpty { null },
        "esistenze" to pos.filter { it.second > 0 }.map { (p, q) ->
            o("lotto" to p.lotto, "ubicazione" to p.ubicazione, "variante" to p.variante, "quantita" to q,
                "scadenzaLotto" to lotti.find { it.codice == p.lotto }?.scadenza)
        },
    ))
}

internal fun Erp.salvaMovimentazione(r: Rich): JsonElement {
    val b = r.corpo
    val causale = causaliMovimentazione.find { it.i("id") == b.i("causaleId") } ?: errore(404, "Causale di movimentazione ${b.i("causaleId")} non trovata.")
    val mag = b.i("magazzinoId")?.takeIf { it in magazzini } ?: errore(400, "Indicare un magazzino valido.")
    val conDest = causale.b("conDestinazione") ?: false
    val magDest = b.i("magazzinoDestinazioneId") ?: causale.i("magazzinoDestinazioneProposto") ?: mag
    if (magDest !in magazzini) errore(400, "Magazzino di destinazione $magDest non trovato.")
    val nome = causale.s("descrizione") ?: ""
    val righe = b.l("righe").ifEmpty { errore(400, "Non c'è niente da spostare.") }.map { g ->
        val a = articoli.find { it.id == g.i("articoloId") } ?: (g.s("articolo") ?: g.s("codice") ?: g.s("articoloCodice"))
            ?.let { c -> articoli.find { it.codice.equals(c, true) } } ?: errore(400, "Riga senza articolo valido.")
        val q = g.d("quantita") ?: 0.0
        if (q <= 0) errore(400, "Quantità non valida per ${a.codice}.")
        val da = (g.t("ubicazionePartenza") ?: g.t("ubicazione"))
        val verso = (g.t("ubicazioneArrivo") ?: g.t("ubicazioneDestinazione"))
        listOf(da, verso).filterNotNull().forEach { if (it !in ubicazioni) errore(400, "Scaffale «$it» non trovato.") }
        if (da != null && ubicazioni[da] != mag) errore(400, "Lo scaffale $da non è del ${magazzini[mag]}.")
        if (conDest && verso != null && ubicazioni[verso] != magDest) errore(400, "Lo scaffale $verso non è del ${magazzini[magDest]}.")
        if (conDest && mag == magDest && (da ?: "") == (verso ?: "")) errore(400, "${a.codice}: partenza e arrivo coincidono.")
        Spostamento(a, q, da, verso, g.t("lotto"), g.t("variante"))
    }
    val numero = numero("MV")
    val avvisi = mutableListOf<String>()
    for ((a, q, da, verso, lotto, variante) in righe) {
        if (!conDest && (causale.i("segno") ?: -1) > 0) {
            muovi(Pos(a.codice, mag, da ?: "", lotto ?: "", variante ?: ""), q, numero, nome); continue
        }
        val (prese, avviso) = preleva(a.codice, q, da, lotto, variante, numero, nome, interno = conDest, magazzino = mag)
        avviso?.let(avvisi::add)
        if (conDest) prese.forEach { (p, x) -> muovi(p.copy(magazzino = magDest, ubicazione = verso ?: ""), x, numero, nome, interno = true) }
    }
    ultimoUso[r.s.utenteId] = o("causaleId" to causale.i("id"), "causale" to nome, "magazzinoId" to mag,
        "magazzinoDestinazioneId" to if (conDest) magDest else null, "data" to oggi)
    return o("id" to nuovoId(), "numero" to numero, "avvisi" to avvisi.ifEmpty { null })
}

private data class Spostamento(
    val articolo: Articolo, val quantita: Double, val da: String?, val verso: String?, val lotto: String?, val variante: String?,
)
