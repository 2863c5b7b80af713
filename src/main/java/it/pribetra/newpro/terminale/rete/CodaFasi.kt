/*
 * Serializable holder for a list of FaseDaLavorare rows, a count, a flag and two minute totals.
 */
package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so missing keys decode to an empty list, zeros and false.
 */
@Serializable
data class CodaFasi(
    val righe: List<FaseDaLavorare> = emptyList(),
    val totale: Int = 0,
    val troncato: Boolean = false,
    val minutiPrevistiTotali: Double = 0.0,
    val minutiDichiaratiTotali: Double = 0.0
)
