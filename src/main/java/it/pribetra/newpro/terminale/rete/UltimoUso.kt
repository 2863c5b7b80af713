package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Ultimo utilizzo di una causale, con i magazzini coinvolti.
 */
@Serializable
data class UltimoUso(
    val causaleId: Int,
    val causale: String = "",
    val magazzinoId: Int? = null,
    val magazzinoDestinazioneId: Int? = null,
    val data: String = "",
)
