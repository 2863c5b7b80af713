package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Azienda del contesto di un operatore; [corrente] indica se è l'azienda attualmente selezionata.
 */
@Serializable
data class AziendaContesto(
    val codice: String,
    val nome: String,
    val corrente: Boolean = false
)
