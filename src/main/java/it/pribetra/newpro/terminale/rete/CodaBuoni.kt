package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Coda dei buoni, con i conteggi per stato di avanzamento
 * e un eventuale avviso.
 */
@Serializable
data class CodaBuoni(
    val buoni: List<BuonoInCoda> = emptyList(),
    val totale: Int = 0,
    val daPreparare: Int = 0,
    val inPreparazione: Int = 0,
    val preparati: Int = 0,
    val avviso: String? = null
)
