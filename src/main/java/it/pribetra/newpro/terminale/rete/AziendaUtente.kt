package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/** Un'azienda fra cui l'utente può scegliere all'accesso. */
@Serializable
data class AziendaUtente(
    val codice: String,
    val nome: String,
)
