package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/** Una causale di movimentazione, con i magazzini proposti. */
@Serializable
data class CausaleMovimentazione(
    val id: Int,
    val descrizione: String = "",
    /** La causale richiede anche un magazzino destinazione. */
    val conDestinazione: Boolean = false,
    /** Magazzino proposto (null = nessuna proposta). */
    val magazzinoProposto: Int? = null,
    /** Magazzino destinazione proposto (null = nessuna proposta). */
    val magazzinoDestinazioneProposto: Int? = null
)
