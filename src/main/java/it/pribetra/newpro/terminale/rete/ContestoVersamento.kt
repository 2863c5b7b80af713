package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Contesto del versamento: le causali fra cui scegliere (id e descrizione). Una chiave assente si
 * legge vuota.
 */
@Serializable
data class ContestoVersamento(
    val causali: List<TipoDocumentoVersamento> = emptyList()
)
