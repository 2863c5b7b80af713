/*
 * Serializable holder of an optional id, number and warning list, where every field decodes as
 * null when its key is absent.
 */
package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

@Serializable
data class EsitoDocumento(
    val id: Int? = null,
    val numero: String? = null,
    val avvisi: List<String>? = null
)
