package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Articolo candidato, identificato da [articoloId] e [codice]; [descrizione] e [unitaMisura] sono facoltativi.
 */
@Serializable
data class ArticoloCandidato(
    val articoloId: Int,
    val codice: String,
    val descrizione: String = "",
    val unitaMisura: String = ""
)
