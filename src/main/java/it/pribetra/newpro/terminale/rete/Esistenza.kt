package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Esistenza di giacenza di un articolo (per lotto/sottolotto/ubicazione/variante).
 */
@Serializable
data class Esistenza(
    val lotto: String = "",
    val sottolotto: String = "",
    val ubicazione: String = "",
    val variante: String = "",
    val quantita: Double = 0.0,
    val scadenzaLotto: String? = null,
)
