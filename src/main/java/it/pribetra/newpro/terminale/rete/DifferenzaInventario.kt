package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/** Una differenza che la rettifica scriverebbe: giacenza, quantità contata e differenza. */
@Serializable
data class DifferenzaInventario(
    val articoloCodice: String? = null,
    val ubicazione: String? = null,
    val giacenza: Double = 0.0,
    val contata: Double = 0.0,
    val differenza: Double = 0.0,
)
