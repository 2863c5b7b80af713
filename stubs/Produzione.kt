// Server ERP di prova, un sostituto del server ERP per i test e le prove dell'app (non il server vero).
// Questo file: versamento del prodotto finito (con i componenti scalati) e avanzamento delle fasi
// (dichiarazioni, con la chiave d'operazione che impedisce di contare due volte un invio ripetuto).
package stubs

import kotlinx.serialization.json.*
import java.time.LocalDate
import java.time.LocalTime
import java.time.temporal.ChronoUnit
import kotlin.math.abs

// --- Versamento ---

internal fun Erp.contestoVersamento(r: Rich): JsonElement =
    o("causali" to causaliVersamento.map { o("id" to it.i("id"), "descrizione" to it.s("descrizione")) })

internal fun Erp.codaVersamento(r: Rich): JsonElement {
    val causale = r.qi("causaleId") ?: errore(400, "Indicare la causale di versamento.")
    val term = r.qi("terminaleId")
    val up = r.qs("unitaProduttiva")
    val cerca = r.qs("search")?.lowercase()
    return js(ordiniProduzione.filter { op ->
        op.ditta == r.s.ditta && op.causale == causale && (term == null || op.terminaleId == null || op.terminaleId == term) &&
            (up == null || op.unitaProduttiva.equals(up, true)) &&
            (cerca == null || listOfNotNull(op.numero, op.commessa, *op.prodotti.map { it.articolo }.toTypedArray()).any { cerca in it.lowercase() })
    }.mapNotNull { op ->
        val righe = op.prodotti.filter { it.residuo > 0 }
        if (righe.isEmpty()) return@mapNotNull null
        val suoiBuoni = buoni.filter { it.ordineId == op.id }
        o("documentoId" to op.id, "numero" to op.numero, "data" to op.data,
            "causale" to causaliVersamento.find { it.i("id") == op.causale }?.s("descrizione"), "tipoDocumento" to op.tipoDocumento,
            "unitaProduttiva" to op.unitaProduttiva, "commessa" to op.commessa,
            "statoPrelievo" to when { suoiBuoni.isEmpty() -> 0; suoiBuoni.all { statoBuono(it) == 2 } -> 2; else -> 1 },
            "terminaleId" to op.terminaleId, "terminale" to terminale(op.terminaleId),
            "righe" to righe.map { p ->
                val a = art(p.articolo)
                o("rigaId" to p.id, "articoloCodice" to p.articolo, "variante" to p.variante, "descrizione" to (a?.descrizione ?: ""),
                    "unitaMisura" to a?.um, "ordinata" to p.ordinata, "residuo" to p.residuo, "giaVersata" to p.versata, "lotto" to p.lotto,
                    "lottiObbligatori" to (p.lottiObbligatori || a?.lotti == true), "quantitaResiduaIniziale" to p.residuo,
                    "componenti" to p.componenti.map { k ->
                        val ak = art(k.articolo)
                        o("rigaId" to k.id, "articoloId" to ak?.id, "articoloCodice" to k.articolo, "descrizione" to (ak?.descrizione ?: ""),
                            "unitaMisura" to ak?.um, "variante" to k.variante, "lotto" to k.lotto, "perUnita" to k.perUnita, "residuo" to k.residuo)
                    })
            })
    })
}

private class Consumo(val componente: Componente, val quantita: Double, val lotto: String?)
private class Versato(val prodotto: Prodotto, val quantita: Double, val lotto: String?, val saldo: Boolean, val consumi: List<Consumo>)

internal fun Erp.registraVersamento(r: Rich): JsonElement {
    val b = r.corpo
    val causale = causaliVersamento.find { it.i("id") == b.i("causaleId") } ?: errore(404, "Causale di versamento ${b.i("causaleId")} non trovata.")
    val op = ordiniProduzione.find { it.id == b.i("documentoOrdineId") && it.ditta == r.s.ditta }
        ?: errore(404, "Ordine di produzione ${b.i("documentoOrdineId")} non trovato.")
    val lavori = b.l("prodotti").ifEmpty { errore(400, "Nessun prodotto da versare.") }.map { pv ->
        val p = op.prodotti.find { it.id == pv.i("rigaOrdineId") } ?: errore(404, "La riga ${pv.i("rigaOrdineId")} non è dell'ordine ${op.numero}.")
        if (p.residuo <= 0) errore(409, "${p.articolo} è già versato a saldo su ${op.numero}.")
        val q = pv.d("quantita") ?: 0.0
        if (q <= 0) errore(400, "Quantità da versare non valida.")
        val lotto = pv.t("lotto") ?: p.lotto
        if ((p.lottiObbligatori || art(p.articolo)?.lotti == true) && lotto == null) errore(400, "Indicare il lotto di ${p.articolo}.")
        val cartoni = (pv["quantitaEtichette"] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.doubleOrNull } ?: emptyList()
        if (cartoni.isNotEmpty() && abs(cartoni.sum() - q) > 0.0005) errore(400, "I cartoni sommano ${num(cartoni.sum())}, non ${num(q)}.")
        val consumi = if (pv["componenti"] is JsonArray) pv.l("componenti").map { cv ->
            val k = p.componenti.find { it.id == cv.i("rigaId") } ?: errore(404, "Il componente ${cv.i("rigaId")} non è di ${p.articolo}.")
            Consumo(k, cv.d("quantita") ?: 0.0, cv.t("lotto") ?: k.lotto)
        } else p.componenti.map { k -> Consumo(k, if (p.residuo > 0) minOf(k.residuo, k.residuo * q / p.residuo) else 0.0, k.lotto) }
        Versato(p, q, lotto, pv.b("saldo") ?: false, consumi)
    }
    val numero = numero("VP")
    val avvisi = mutableListOf<String>()
    for (v in lavori) {
        val origini = mutableListOf<Origine>()
        for (c in v.consumi.filter { it.quantita > 0 }) {
            val k = c.componente
            val (prese, avviso) = preleva(k.articolo, c.quantita, null, c.lotto, k.variante, numero, "Consumo in produzione", preferito = magazzinoReparto)
            avviso?.let(avvisi::add)
            prese.filter { it.first.lotto.isNotEmpty() }.forEach { origini += Origine(it.first.lotto, it.second, numero) }
            if (c.quantita > k.residuo + 1e-9) avvisi += "${k.articolo}: consumato più del previsto."
            k.residuo = maxOf(0.0, k.residuo - c.quantita)
        }
        val p = v.prodotto
        if (v.lotto != null) (lotti.find { it.codice == v.lotto && it.articolo == p.articolo }
            ?: Lotto(v.lotto, p.articolo, null).also { lotti += it }).origini += origini
        muovi(Pos(p.articolo, ubicazioni[ubicazioneVersamento] ?: 1, ubicazioneVersamento, v.lotto ?: "", p.variante ?: ""),
            v.quantita, numero, causale.s("descrizione") ?: "Versamento da produzione")
        p.versata += v.quantita
        if (v.saldo) p.saldato = true
        if (p.residuo <= 0) avvisi += "${p.articolo} versato a saldo."
    }
    if (op.prodotti.all { it.residuo <= 0 }) avvisi += "Ordine ${op.numero} completato."
    return o("id" to nuovoId(), "numero" to numero, "avvisi" to avvisi.ifEmpty { null })
}

// --- Avanzamento ---

internal fun Erp.inRitardo(op: OrdineProduzione, f: Fase) = !f.chiusa && op.consegna != null && op.consegna < oggi

internal fun Erp.codaFasi(r: Rich): JsonElement {
    val cerca = r.qs("cerca")?.lowercase()
    val soloAperte = r.qb("soloAperte") ?: true
    val soloInRitardo = r.qb("soloInRitardo") ?: false
    val tetto = r.qi("tetto") ?: 100
    val fasi = ordiniProduzione.filter { op ->
        op.ditta == r.s.ditta && (r.qi("documentoId") == null || op.id == r.qi("documentoId")) &&
            (r.qs("unitaProduttiva") == null || op.unitaProduttiva.equals(r.qs("unitaProduttiva"), true)) &&
            (cerca == null || listOfNotNull(op.numero, op.commessa, op.prodotti.firstOrNull()?.articolo).any { cerca in it.lowercase() })
    }.flatMap { op -> op.fasi.map { op to it } }.filter { (op, f) ->
        (!soloAperte || !f.chiusa) && (!soloInRitardo || inRitardo(op, f)) && (r.qs("risorsa") == null || r.qs("risorsa") in f.risorse)
    }.sortedWith(compareBy({ it.first.consegna }, { it.first.numero }, { it.second.sequenza }))
    return o(
        "righe" to fasi.take(tetto).map { (op, f) ->
            val p = op.prodotti.firstOrNull()
            val a = art(p?.articolo)
            o("lavorazioneId" to f.id, "documentoId" to op.id, "documento" to op.numero, "data" to op.data, "consegna" to op.consegna,
                "sequenza" to f.sequenza, "fase" to f.fase, "descrizioneFase" to f.descrizione, "unitaProduttiva" to op.unitaProduttiva,
                "articolo" to p?.articolo, "descrizione" to (a?.descrizione ?: ""), "unitaMisura" to a?.um, "lotto" to p?.lotto,
                "quantitaDaFare" to f.daFare, "dichiarata" to f.dichiarata, "scarti" to f.scarti, "residua" to f.residua,
                "minutiPrevisti" to f.minutiPrevisti, "minutiDichiarati" to f.minutiDichiarati, "chiusa" to f.chiusa,
                "inRitardo" to inRitardo(op, f), "dichiarazioni" to f.dichiarazioni, "risorse" to f.risorse)
        },
        "totale" to fasi.size, "troncato" to (fasi.size > tetto),
        "minutiPrevistiTotali" to fasi.sumOf { it.second.minutiPrevisti }, "minutiDichiaratiTotali" to fasi.sumOf { it.second.minutiDichiarati },
    )
}

internal fun Erp.elencoCausaliScarto(r: Rich): JsonElement = js(causaliScarto.filter { it.b("disattiva") != true }.sortedBy { it.i("ordine") }.map {
    o("id" to it.i("id"), "codice" to it.s("codice"), "descrizione" to it.s("descrizione"), "diLavorazione" to (it.b("diLavorazione") ?: false),
        "ordine" to (it.i("ordine") ?: 0), "utilizzi" to (utilizziScarto[it.i("id")] ?: 0))
})

private fun rifiuta(errore: String) = o("ok" to false, "errore" to errore)

internal fun Erp.dichiara(r: Rich): JsonElement {
    val b = r.corpo
    val chiave = b.t("chiaveOperazione")
    chiave?.let { dichiarazioni[it] }?.let { return JsonObject(it + ("giaRegistrata" to JsonPrimitive(true))) }
    val (op, f) = ordiniProduzione.flatMap { op -> op.fasi.map { op to it } }.find { it.second.id == b.i("lavorazioneId") && it.first.ditta == r.s.ditta }
        ?: errore(404, "Fase di lavorazione ${b.i("lavorazioneId")} non trovata.")
    val buona = b.d("quantitaBuona") ?: 0.0
    val scarto = b.d("quantitaScarto") ?: 0.0
    val chiude = b.b("chiudeFase") ?: false
    var minuti = b.d("minuti") ?: 0.0
    if (minuti <= 0 && b.t("inizio") != null && b.t("fine") != null) runCatching {
        minuti = ChronoUnit.MINUTES.between(LocalTime.parse(b.t("inizio")), LocalTime.parse(b.t("fine"))).let { if (it < 0) it + 1440 else it }.toDouble()
    }
    val attive = causaliScarto.filter { it.b("disattiva") != true }
    val causale = b.i("causaleScartoId")
    when {
        f.chiusa -> return rifiuta("La fase ${f.fase ?: f.sequenza} di ${op.numero} è già chiusa.")
        buona < 0 || scarto < 0 || minuti < 0 -> return rifiuta("Quantità e minuti non possono essere negativi.")
        buona == 0.0 && scarto == 0.0 && minuti == 0.0 && !chiude -> return rifiuta("Niente da dichiarare.")
        scarto > 0 && attive.isNotEmpty() && causale == null -> return rifiuta("Indicare la causale di scarto.")
        causale != null && attive.none { it.i("id") == causale } -> return rifiuta("Causale di scarto $causale sconosciuta.")
    }
    val avvisi = mutableListOf<String>()
    op.fasi.lastOrNull { it.sequenza < f.sequenza }?.takeIf { !it.chiusa }?.let { avvisi += "La fase precedente (${it.fase ?: it.sequenza}) non è ancora chiusa." }
    f.dichiarata += buona; f.scarti += scarto; f.minutiDichiarati += minuti; f.dichiarazioni++
    if (chiude) f.chiusa = true
    if (f.dichiarata > f.daFare + 1e-9) avvisi += "Dichiarato più del previsto (${num(f.dichiarata)} su ${num(f.daFare)})."
    causale?.let { utilizziScarto[it] = (utilizziScarto[it] ?: 0) + 1 }
    val esito = o("ok" to true, "id" to nuovoId(), "dichiarataTotale" to f.dichiarata, "minutiTotali" to f.minutiDichiarati,
        "faseChiusa" to f.chiusa, "ultimaFaseChiusa" to (chiude && op.fasi.all { it.chiusa }), "avvisi" to avvisi)
    chiave?.let { dichiarazioni[it] = esito }
    return esito
}
