/*
 * Serializable request holding a magazzinoId and a codice; with no defaults, decoding fails if
 * either field is missing.
 */
package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

@Serializable
data class LeggiMovReq(
    val magazzinoId: Int,
    val codice: String
)
