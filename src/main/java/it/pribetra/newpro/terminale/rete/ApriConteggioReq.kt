/*
 * Serializable data holder; magazzinoId, esercizio and data are required, and the other fields
 * default to null when omitted.
 */
package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

@Serializable
data class ApriConteggioReq(
    val magazzinoId: Int,
    val areaId: Int? = null,
    val esercizio: String,
    val data: String,
    val terminaleId: Int? = null,
    val note: String? = null,
)
