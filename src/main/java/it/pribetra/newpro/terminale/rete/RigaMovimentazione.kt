package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Riga di una movimentazione da registrare: articolo, quantità, lotto, scaffale di partenza e
 * scaffale di arrivo. Null fields are omitted when encoding.
 */
@Serializable
data class RigaMovimentazione(
    val codice: String,
    val variante: String? = null,
    val descrizione: String = "",
    val ubicazione: String? = null,
    val ubicazioneDestinazione: String? = null,
    val lotto: String? = null,
    val quantita: Double,
    val unitaMisura: String? = null,
)
