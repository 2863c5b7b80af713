/*
 * Serializable terminal entry, where a missing descrizione becomes null and a missing attivo
 * becomes true.
 */
package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

@Serializable
data class TerminaleDisponibile(
    val id: Int,
    val codice: String,
    val descrizione: String? = null,
    val attivo: Boolean = true
)
