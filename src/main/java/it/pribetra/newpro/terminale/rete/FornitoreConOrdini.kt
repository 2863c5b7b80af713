/*
 * Serializable record: only id is required, and the other fields take their defaults when missing
 * from decoded input.
 */
package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

@Serializable
data class FornitoreConOrdini(
    val id: Int,
    val ragioneSociale: String = "",
    val ordini: Int = 0,
    val ordineDal: String? = null
)
