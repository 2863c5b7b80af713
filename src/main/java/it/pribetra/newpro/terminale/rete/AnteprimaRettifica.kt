/*
 * Serializable preview holding differences and totals; every field has a default, so decoding
 * tolerates absent keys.
 */
package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

@Serializable
data class AnteprimaRettifica(
    val differenze: List<DifferenzaInventario> = emptyList(),
    val nonContate: Int = 0,
    val positive: Double = 0.0,
    val negative: Double = 0.0
)
