package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent when decoding, and by default are omitted when encoding.
 */
@Serializable
data class ProdottoVersato(
    val rigaOrdineId: Int, // riga ordine
    val quantita: Double, // quantità
    val lotto: String? = null, // lotto
    val sottolotto: String? = null, // sottolotto
    val saldo: Boolean = false, // flag di saldo
    val componenti: List<ComponenteVersato>? = null, // gestione componenti
    val quantitaEtichette: List<Double>? = null, // quantità per etichette
    val collo: Int? = null // numero di collo
)
