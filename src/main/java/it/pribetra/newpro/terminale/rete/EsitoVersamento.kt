/*
 * Serializable versamento result; missing id, numero or avvisi decode as null.
 */
package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

@Serializable
data class EsitoVersamento(
    val id: Int? = null,
    val numero: String? = null,
    val avvisi: List<String>? = null,
)
