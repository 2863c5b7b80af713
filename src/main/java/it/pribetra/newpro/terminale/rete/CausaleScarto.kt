/*
 * Plain serializable data holder; every property has a default, so kotlinx decoding tolerates
 * absent keys.
 */
package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * id defaults to null, not zero, so an unset id stays distinguishable.
 */
@Serializable
data class CausaleScarto(
    val id: Int? = null,
    val codice: String = "",
    val descrizione: String = "",
    val diLavorazione: Boolean = false,
    val disattiva: Boolean = false,
    val ordine: Int = 0,
    val utilizzi: Int = 0
)
