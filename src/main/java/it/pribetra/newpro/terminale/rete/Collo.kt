/*
 * Declares an immutable value type that kotlinx.serialization can encode and decode.
 */
package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Only id is required when decoding; any other missing field takes its default: 0, 0.0, false, an
 * empty string or null.
 */
@Serializable
data class Collo(
    val id: Int,
    val numero: Int = 0,
    val codice: String = "",
    val codiceEsterno: String? = null,
    val altezza: Double = 0.0,
    val larghezza: Double = 0.0,
    val profondita: Double = 0.0,
    val peso: Double = 0.0,
    val pallet: Boolean = false,
    val note: String? = null,
    val caricato: Boolean = false,
    val storico: Boolean = false,
    val righe: Int = 0
)
