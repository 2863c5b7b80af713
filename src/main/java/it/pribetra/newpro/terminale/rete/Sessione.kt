/*
 * Serializable session data pairing access and refresh tokens with optional expiry strings and the
 * session user.
 */
package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

@Serializable
data class Sessione(
    val accessToken: String,
    val refreshToken: String,
    val accessTokenScadeIl: String? = null,
    val refreshTokenScadeIl: String? = null,
    val utente: UtenteSessione
)
