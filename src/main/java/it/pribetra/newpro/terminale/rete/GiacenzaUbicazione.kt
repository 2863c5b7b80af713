/*
 * Serializable record of a lot's quantity at one location; any field missing from the input
 * decodes to its default.
 */
package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

@Serializable
data class GiacenzaUbicazione(
    val ubicazione: String = "",
    val lotto: String = "",
    val quantita: Double = 0.0
)
