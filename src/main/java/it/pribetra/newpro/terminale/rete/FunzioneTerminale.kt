/*
 * Serializable record of two required strings, so decoding fails if either field is missing.
 */
package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

@Serializable
data class FunzioneTerminale(
    val codice: String,
    val titolo: String
)
