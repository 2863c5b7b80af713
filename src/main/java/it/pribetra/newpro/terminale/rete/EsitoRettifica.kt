/*
 * Serializable rettifica result; fields missing from input decode as null, or zero for righe.
 */
package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

@Serializable
data class EsitoRettifica(
    val documentoId: Int? = null,
    val numero: String? = null,
    val righe: Int = 0,
)
