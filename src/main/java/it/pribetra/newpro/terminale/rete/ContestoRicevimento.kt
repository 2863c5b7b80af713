package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Contesto del ricevimento: le causali fra cui scegliere. Una chiave assente si legge vuota.
 */
@Serializable
data class ContestoRicevimento(
    val causali: List<CausaleRicevimento> = emptyList()
)
