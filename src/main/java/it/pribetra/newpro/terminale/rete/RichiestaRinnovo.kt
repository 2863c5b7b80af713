/*
 * Serializable payload carrying a refreshToken, with optional idDitta and azienda that default to
 * null.
 */
package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

@Serializable
data class RichiestaRinnovo(
    val refreshToken: String,
    val idDitta:      Int? = null,
    val azienda:      String? = null,
)
