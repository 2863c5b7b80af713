/*
 * Holds one read article line, its quantities, units, alternative unit factor and existence list,
 * as a serializable record for the network layer.
 */
package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * When decoded, only articoloId must be present; every other property falls back to its default,
 * such as zero quantities or an empty esistenze list.
 */
@Serializable
data class RigaLetta(
    val articoloId: Int,
    val articolo: String = "",
    val descrizione: String = "",
    val variante: String? = null,
    val lotto: String? = null,
    val sottolotto: String? = null,
    val quantita: Double = 0.0,
    val unitaMisura: String? = null,
    val giacenzaOrigine: Double = 0.0,
    val comeTrovato: String = "",
    val unitaAlternativa: String? = null,
    val fattoreAlternativa: Double = 0.0,
    val esistenze: List<Esistenza> = emptyList(),
)
