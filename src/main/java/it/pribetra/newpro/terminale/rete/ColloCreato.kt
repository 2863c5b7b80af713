/*
 * Serializable data holder whose fields fall back to zero or an empty string when absent from
 * decoded input.
 */
package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

@Serializable
data class ColloCreato(
    val id: Int = 0,
    val numero: Int = 0,
    val codice: String = ""
)
