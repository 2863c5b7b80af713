package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Anagrafica di un'azienda disponibile, identificata da [codice] e descritta da [nome].
 */
@Serializable
data class AziendaDisponibile(
    val codice: String,
    val nome: String
)
