/*
 * Serializable credentials payload: username and password are required, while azienda and idDitta
 * are optional and default to null.
 */
package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

@Serializable
data class RichiestaAccesso(
    val username:   String,
    val password:   String,
    val azienda:    String? = null,
    val idDitta:    Int? = null
)
