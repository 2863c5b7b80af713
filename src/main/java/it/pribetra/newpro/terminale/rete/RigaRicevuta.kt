/*
 * Holds one serializable record of numbers, text and a list of doubles, converted through
 * kotlinx.serialization, with no logic of its own.
 */
package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Only quantita lacks a default, so decoding input without it fails; prezzo and the three sconto
 * fields fall back to 0.0, and every other field falls back to null.
 */
@Serializable
data class RigaRicevuta(
    val rigaOrdineId: Int? = null,
    val articoloId: Int? = null,
    val descrizione: String? = null,
    val quantita: Double,
    val unitaMisura: String? = null,
    val variante: String? = null,
    val lotto: String? = null,
    val sottolotto: String? = null,
    val scadenzaLotto: String? = null,
    val ubicazione: String? = null,
    val note: String? = null,
    val prezzo: Double = 0.0,
    val sconto1: Double = 0.0,
    val sconto2: Double = 0.0,
    val sconto3: Double = 0.0,
    val scontiAggiuntivi: String? = null,
    val codiceIvaId: String? = null,
    val classePdcId: Int? = null,
    val quantitaEtichette: List<Double>? = null
)
