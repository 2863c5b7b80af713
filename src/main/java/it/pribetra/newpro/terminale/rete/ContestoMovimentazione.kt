/*
 * Serializable value holding movement causals, a proposed causal id, warehouses and last use;
 * absent fields decode to empty lists or null.
 */
package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

@Serializable
data class ContestoMovimentazione(
    val causali: List<CausaleMovimentazione> = emptyList(),
    val causalePropostaId: Int? = null,
    val magazzini: List<MagazzinoVoce> = emptyList(),
    val ultimoUso: UltimoUso? = null
)
