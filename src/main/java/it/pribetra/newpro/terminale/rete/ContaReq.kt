package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Richiesta di conteggio: solo quantita e' obbligatoria, gli altri campi sono facoltativi.
 */
@Serializable
data class ContaReq(
    val rigaId: Int? = null,
    val quantita: Double,
    val codice: String? = null,
    val ubicazione: String? = null,
    val lotto: String? = null,
    val note: String? = null
)
