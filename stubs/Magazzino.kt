// Server ERP di prova, un sostituto del server ERP per i test e le prove dell'app (non il server vero).
// Questo file: disponibilità (per articolo, per scaffale, a pagine), rintracciabilità dei lotti e matricole.
// Tutto è calcolato dallo stato: giacenze dai movimenti, impegni e arrivi dai documenti aperti.
package stubs

import kotlinx.serialization.json.*
import kotlin.math.abs

// --- Disponibilità ---

/** Uscite previste (data, quantità): righe di prelievo da fare e componenti da consumare. */
private fun Erp.uscite(a: String): List<Pair<String, Double>> =
    prelievi.filter { !it.chiuso }.flatMap { d -> d.righe.filter { it.articolo == a && !it.fatta }.map { d.data to it.quantita } } +
        ordiniProduzione.flatMap { op -> op.prodotti.filter { it.residuo > 0 }.flatMap { p -> p.componenti.filter { it.articolo == a } }.map { (op.consegna ?: op.data) to it.residuo } }

private fun Erp.ordinatoFornitori(a: String) = ordiniFornitore.flatMap { it.righe }.filter { it.articolo == a }.sumOf { it.residuo }
private fun Erp.inProduzione(a: String) = ordiniProduzione.flatMap { it.prodotti }.filter { it.articolo == a }.sumOf { it.residuo }

private class Saldi(val giacenza: Double, val inUscita: Double, val inArrivo: Double, val rottura: String?) {
    val disponibile get() = giacenza - inUscita + inArrivo
}

private fun Erp.saldi(a: Articolo): Saldi {
    val giacenza = giacenze { it.articolo == a.codice }.sumOf { it.second }
    val uscite = uscite(a.codice).sortedBy { it.first }
    var resta = giacenza
    val rottura = uscite.firstOrNull { resta -= it.second; resta < -1e-9 }?.first
    return Saldi(giacenza, uscite.sumOf { it.second }, ordinatoFornitori(a.codice) + inProduzione(a.codice), rottura)
}

/** I contatori dell'articolo: impegni e ordini (entrano nella disponibilità) e due statistici dell'esercizio. */
private fun Erp.contatori(a: Articolo, esercizio: String): List<JsonObject> {
    val anno = movimenti.filter { it.pos.articolo == a.codice && it.data.startsWith(esercizio) && !it.interno }
    return listOf(
        o("id" to 1, "descrizione" to "Impegnato da clienti", "impegno" to true,
            "quantita" to prelievi.filter { !it.chiuso }.flatMap { it.righe }.filter { it.articolo == a.codice && !it.fatta }.sumOf { it.quantita }),
        o("id" to 2, "descrizione" to "Impegnato per produzione", "impegno" to true,
            "quantita" to ordiniProduzione.flatMap { it.prodotti }.filter { it.residuo > 0 }.flatMap { it.componenti }.filter { it.articolo == a.codice }.sumOf { it.residuo }),
        o("id" to 3, "descrizione" to "Ordinato a fornitori", "quantita" to ordinatoFornitori(a.codice)),
        o("id" to 4, "descrizione" to "In produzione", "quantita" to inProduzione(a.codice)),
        o("id" to 5, "descrizione" to "Entrate $esercizio", "statistico" to true, "quantita" to anno.filter { it.quantita > 0 }.sumOf { it.quantita }),
        o("id" to 6, "descrizione" to "Uscite $esercizio", "statistico" to true, "quantita" to -anno.filter { it.quantita < 0 }.sumOf { it.quantita }),
    )
}

internal fun Erp.disponibilitaTerminale(r: Rich): JsonElement {
    val codice = r.qs("codice") ?: errore(400, "Indicare il codice da cercare.")
    val esercizio = r.qs("esercizio") ?: oggi.take(4)
    val l = leggi(codice)
    val a = l?.articolo
    if (a == null) {
        val testo = codice.lowercase()
        val simili = if (l != null) emptyList() else articoli.filter { testo in it.descrizione.lowercase() || testo in it.codice.lowercase() }
        return o("trovato" to false, "candidati" to simili.map { o("articoloId" to it.id, "codice" to it.codice, "descrizione" to it.descrizione, "unitaMisura" to it.um) },
            "messaggio" to when {
                l?.ubicazione != null -> "«$codice» è uno scaffale."
                l?.collo != null -> "«$codice» è un collo: leggere un articolo."
                simili.isNotEmpty() -> "Nessun articolo con codice «$codice»: ${simili.size} trovati per descrizione."
                else -> "Nessun articolo per «$codice»."
            })
    }
    val s = saldi(a)
    val contatori = contatori(a, esercizio)
    val scelto = contatori.find { it.i("id") == r.qi("contatoreId") }
    val disponibile = if (scelto == null) s.disponibile else {
        val q = scelto.d("quantita") ?: 0.0
        when { scelto.b("impegno") == true -> s.giacenza - q; scelto.b("statistico") == true -> s.giacenza; else -> s.giacenza + q }
    }
    return o(
        "trovato" to true, "articoloId" to a.id, "codice" to a.codice, "tipoCodice" to l.come.substringBefore('+'),
        "descrizione" to a.descrizione, "unitaMisura" to a.um, "lottoLetto" to l.lotto, "comeTrovato" to l.come,
        "giacenza" to s.giacenza, "inUscita" to s.inUscita, "inArrivo" to s.inArrivo, "disponibile" to disponibile,
        "scortaMinima" to a.scortaMinima, "sottoScorta" to (disponibile < a.scortaMinima), "rotturaPrevista" to s.rottura,
        "contatori" to contatori,
        "posizioni" to giacenze { it.articolo == a.codice && (l.lotto == null || it.lotto == l.lotto) }.map { (p, q) ->
            o("ubicazione" to p.ubicazione, "magazzino" to magazzini[p.magazzino], "lotto" to p.lotto,
                "scadenzaLotto" to lotti.find { it.codice == p.lotto }?.scadenza, "variante" to p.variante, "quantita" to q)
        },
    )
}

internal fun Erp.disponibilitaUbicazione(r: Rich): JsonElement {
    val codice = r.qs("codice") ?: errore(400, "Indicare lo scaffale.")
    val esatto = ubicazioni.keys.find { it.equals(codice, true) }
    val scaffali = esatto?.let { listOf(it) } ?: ubicazioni.keys.filter { it.startsWith(codice, true) }
    if (scaffali.isEmpty()) return o("trovato" to false, "cercato" to codice, "messaggio" to "Nessuno scaffale o articolo per «$codice».")
    val righe = giacenze { it.ubicazione in scaffali }
    return o(
        "trovato" to true, "cercato" to (esatto ?: codice), "parziale" to (esatto == null),
        "messaggio" to when { righe.isEmpty() -> "Scaffale vuoto."; esatto == null -> "${scaffali.size} scaffali che iniziano per «$codice»."; else -> null },
        "articoli" to righe.map { it.first.articolo }.toSet().size, "quantitaTotale" to righe.sumOf { it.second },
        "righe" to righe.map { (p, q) ->
            val a = art(p.articolo)!!
            o("articoloId" to a.id, "codice" to a.codice, "descrizione" to a.descrizione, "unitaMisura" to a.um, "variante" to p.variante,
                "lotto" to p.lotto, "scadenzaLotto" to lotti.find { it.codice == p.lotto }?.scadenza, "magazzinoId" to p.magazzino,
                "magazzino" to magazzini[p.magazzino], "ubicazione" to p.ubicazione, "quantita" to q)
        },
    )
}

internal fun Erp.disponibilita(r: Rich): JsonElement {
    val cerca = r.qs("search")?.lowercase()
    val pagina = maxOf(1, r.qi("page") ?: 1)
    val righe = maxOf(1, r.qi("pageSize") ?: 25)
    val tutti = articoli.filter { cerca == null || cerca in it.codice.lowercase() || cerca in it.descrizione.lowercase() }.map { a ->
        val s = saldi(a)
        o("articoloId" to a.id, "codice" to a.codice, "descrizione" to a.descrizione, "unitaMisura" to a.um, "giacenza" to s.giacenza,
            "inUscita" to s.inUscita, "inArrivo" to s.inArrivo, "disponibile" to s.disponibile, "scortaMinima" to a.scortaMinima,
            "sottoScorta" to (s.disponibile < a.scortaMinima), "rotturaPrevista" to s.rottura)
    }
    return o("items" to tutti.drop((pagina - 1) * righe).take(righe), "total" to tutti.size, "page" to pagina, "pageSize" to righe,
        "totaleSottoScorta" to tutti.count { it.b("sottoScorta") == true })
}

// --- Rintracciabilità ---

private fun nodo(tipo: String, etichetta: String, lotto: String?, documento: String?, quantita: Double, figli: List<JsonObject> = emptyList()) =
    o("tipo" to tipo, "etichetta" to etichetta, "lotto" to lotto, "documentoRif" to documento, "quantita" to quantita, "figli" to figli)

private fun Erp.movimentiLotto(l: Lotto) = movimenti.filter { it.pos.articolo == l.articolo && it.pos.lotto == l.codice }

/** Fornitori o clienti del lotto, uno per documento. */
private fun Erp.controparti(l: Lotto, tipo: String, verso: (Double) -> Boolean) =
    movimentiLotto(l).filter { verso(it.quantita) && !it.interno && it.controparte != null }.groupBy { it.controparte!! to it.documento }
        .map { (k, m) -> nodo(tipo, k.first, null, k.second, abs(m.sumOf { it.quantita })) }

/** Da dove viene: i lotti madre (con la loro storia) e i fornitori da cui è arrivato. */
private fun Erp.risalita(l: Lotto, profondita: Int = 0): List<JsonObject> = if (profondita > 6) emptyList() else
    l.origini.map { og ->
        val madre = lotti.find { it.codice == og.lotto }
        nodo("lotto", "${madre?.articolo ?: ""} lotto ${og.lotto}".trim(), og.lotto, og.documento, og.quantita,
            madre?.let { risalita(it, profondita + 1) } ?: emptyList())
    } + controparti(l, "fornitore") { it > 0 }

/** Dov'è andato: i lotti figli (con la loro storia) e i clienti a cui è uscito. */
private fun Erp.discesa(l: Lotto, profondita: Int = 0): List<JsonObject> = if (profondita > 6) emptyList() else
    lotti.flatMap { f -> f.origini.filter { it.lotto == l.codice }.map { f to it } }.map { (figlio, og) ->
        nodo("lotto", "${figlio.articolo} lotto ${figlio.codice}", figlio.codice, og.documento, og.quantita, discesa(figlio, profondita + 1))
    } + controparti(l, "cliente") { it < 0 }

internal fun Erp.rintracciabilita(r: Rich): JsonElement {
    val codice = r.qs("codice") ?: errore(400, "Indicare l'etichetta o il lotto.")
    val l = leggi(codice)
    val a = l?.articolo ?: return o("trovato" to false, "messaggio" to "Nessun articolo o lotto per «$codice».")
    val testata = arrayOf("articoloId" to a.id, "articoloCodice" to a.codice, "articoloDescrizione" to a.descrizione, "unitaMisura" to a.um)
    val elenco = lotti.filter { it.articolo == a.codice }.map { lt ->
        val m = movimentiLotto(lt)
        o("lotto" to lt.codice, "saldo" to m.sumOf { it.quantita }, "primoMovimento" to m.minOfOrNull { it.data },
            "ultimoMovimento" to m.maxOfOrNull { it.data })
    }
    if (!a.lotti) return o("trovato" to false, "messaggio" to "L'articolo ${a.codice} non è gestito a lotti.", *testata)
    val codiceLotto = r.qs("lotto") ?: l.lotto
        ?: return o("trovato" to false, "messaggio" to "Scegliere un lotto di ${a.codice}.", "lottiArticolo" to elenco, *testata)
    val lotto = lotti.find { it.codice.equals(codiceLotto, true) && it.articolo == a.codice }
        ?: return o("trovato" to false, "messaggio" to "Il lotto $codiceLotto non è dell'articolo ${a.codice}.", "lottiArticolo" to elenco, *testata)
    val mov = movimentiLotto(lotto).sortedBy { it.data }
    val esterni = mov.filter { !it.interno }
    val entrate = esterni.filter { it.quantita > 0 }.sumOf { it.quantita }
    val uscite = -esterni.filter { it.quantita < 0 }.sumOf { it.quantita }
    return o(
        *testata, "trovato" to true, "lotto" to lotto.codice, "entrate" to entrate, "uscite" to uscite, "saldo" to entrate - uscite,
        "scadenzaLotto" to lotto.scadenza,
        "movimenti" to mov.map {
            o("data" to it.data, "documento" to it.documento, "causale" to it.causale, "magazzino" to magazzini[it.pos.magazzino],
                "ubicazione" to it.pos.ubicazione, "quantita" to it.quantita, "controparte" to it.controparte)
        },
        "risalita" to risalita(lotto), "discesa" to discesa(lotto), "lottiArticolo" to elenco,
    )
}

// --- Matricole ---

private val STATI_MATRICOLA = mapOf("magazzino" to "a magazzino", "cliente" to "presso cliente", "obsoleta" to "obsoleta")

internal fun Erp.cercaMatricole(r: Rich): JsonElement {
    val cerca = r.qs("search")?.lowercase()
    val stato = r.qs("stato")
    val pagina = maxOf(1, r.qi("page") ?: 1)
    val righe = maxOf(1, r.qi("pageSize") ?: 25)
    val trovate = matricole.filter { m ->
        (stato == null || m.s("stato") == stato) &&
            (cerca == null || cerca in m.s("codice")!!.lowercase() || cerca in m.s("articolo")!!.lowercase())
    }
    return o("totale" to trovate.size, "matricole" to trovate.drop((pagina - 1) * righe).take(righe).map { m ->
        val a = art(m.s("articolo"))!!
        o("id" to m.i("id"), "codice" to m.s("codice"), "matricola" to m.s("codice"),
            "articolo" to o("codice" to a.codice, "descrizione" to a.descrizione), "articoloCodice" to a.codice,
            "articoloDescrizione" to a.descrizione, "stato" to STATI_MATRICOLA[m.s("stato")], "blocco" to m.s("stato"),
            "pressoCliente" to m.s("cliente"), "documentoCorrente" to m.s("documento"), "note" to m.s("note"))
    })
}

internal fun Erp.storiaMatricola(r: Rich): JsonElement {
    val m = matricole.find { it.i("id") == r.id } ?: errore(404, "Matricola ${r.id} non trovata.")
    return js(m.l("passaggi").sortedBy { it.s("data") }.map { p ->
        val entrata = p.s("verso") == "entrata"
        o("data" to p.s("data"), "verso" to p.s("verso"), "documento" to p.s("documento"), "controparte" to p.s("controparte"),
            "etichetta" to (if (entrata) "Entrata da " else "Uscita verso ") + (p.s("controparte") ?: "-"), "riferimento" to p.s("documento"))
    })
}
