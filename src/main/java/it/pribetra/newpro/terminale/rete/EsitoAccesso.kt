package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Esito dell'accesso.
 *  · Se [sceltaSocieta] è true: l'utente appartiene a più aziende e deve sceglierne
 *    una; il backend ha restituito un [gettone] e l'elenco [aziende]
 *    dove scegliere.
 *  · Altrimenti è un accesso riuscito e porta access/refresh token + utente.
 */
@Serializable
data class EsitoAccesso(
    /** Deve scegliere l'azienda? (utente con più aziende) */
    val sceltaSocieta: Boolean = false,
    /** Gettone restituito quando occorre scegliere l'azienda. */
    val gettone: String? = null,
    val aziende: List<AziendaUtente> = emptyList(),

    val accessToken: String? = null,
    val refreshToken: String? = null,
    val accessTokenScadeIl: String? = null,
    val refreshTokenScadeIl: String? = null,
    val utente: UtenteSessione? = null,
) {
    /** Sessione costruita a partire dall'esito, se è un accesso completo. */
    fun sessione(): Sessione? =
        if (accessToken != null && refreshToken != null && utente != null) {
            // Reached only when both tokens and the user are present; the two expiry strings may
            // still be null and are passed through unchanged.
            Sessione(accessToken, refreshToken, accessTokenScadeIl, refreshTokenScadeIl, utente)
        } else {
            // Any missing token or user gives no session, as when only gettone and aziende are
            // filled in for choosing a company.
            null
        }
}
