/*
 * Serializable search result where every field has a default, so decoding accepts input that lacks
 * any key.
 */
package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

@Serializable
data class DisponibilitaUbicazione(
    val trovato: Boolean = false,
    val messaggio: String? = null,
    val cercato: String = "",
    val parziale: Boolean = false,
    val articoli: Int = 0,
    val quantitaTotale: Double = 0.0,
    val righe: List<RigaUbicazione> = emptyList()
)
