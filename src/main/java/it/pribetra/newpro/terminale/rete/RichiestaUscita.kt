package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/** Chiusura della sessione: il gettone di rinnovo da invalidare. */
@Serializable
data class RichiestaUscita(
    val refreshToken: String,
)
