/*
 * Describes one row as an immutable value that kotlinx.serialization can encode and decode.
 */
package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Only rigaId is required when decoding; any absent field takes its default of null, empty text or
 * zero.
 */
@Serializable
data class ComponenteDaConsumare(
    val rigaId: Int,
    val articoloId: Int? = null,
    val articoloCodice: String? = null,
    val descrizione: String = "",
    val unitaMisura: String? = null,
    val variante: String? = null,
    val lotto: String? = null,
    val perUnita: Double = 0.0,
    val residuo: Double = 0.0,
    val quantitaResiduaIniziale: Double = 0.0
)
