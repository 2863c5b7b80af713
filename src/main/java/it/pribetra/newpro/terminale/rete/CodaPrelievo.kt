package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/** Coda dei documenti di prelievo, con un eventuale avviso. */
@Serializable
data class CodaPrelievo(
    val documenti: List<DocumentoInCoda> = emptyList(),
    val avviso: String? = null
)
