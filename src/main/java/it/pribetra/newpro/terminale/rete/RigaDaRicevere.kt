/*
 * Declares a kotlinx-serializable record for one row, holding quantities, price, three discounts,
 * a tax code and lot and expiry settings.
 */
package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Only rigaId has no default, so decoding fails when it is absent; residuo is taken as sent, not
 * computed from ordinata and giaRicevuta.
 */
@Serializable
data class RigaDaRicevere(
    val rigaId: Int,
    val articoloId: Int? = null,
    val articoloCodice: String? = null,
    val descrizione: String = "",
    val codiceArticoloFornitore: String? = null,
    val unitaMisura: String? = null,
    val variante: String? = null,
    val ordinata: Double = 0.0,
    val giaRicevuta: Double = 0.0,
    val residuo: Double = 0.0,
    val prezzo: Double = 0.0,
    val sconto1: Double = 0.0,
    val sconto2: Double = 0.0,
    val sconto3: Double = 0.0,
    val scontiAggiuntivi: String? = null,
    val codiceIvaId: String? = null,
    val classePdcId: Int? = null,
    val gestisceLotti: Boolean = false,
    val scadenzaObbligatoria: Boolean = false,
    val mesiScadenza: Int = 0,
    val giorniScadenza: Int = 0,
)
