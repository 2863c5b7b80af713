package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Ordine documento con le relative righe da versare.
 *
 * @param terminaleId ID del terminale associato all'ordine, se presente.
 * @param terminale Denominazione del terminale associato all'ordine, se presente.
 */
@Serializable
data class OrdineDaVersare(
    val documentoId: Int,
    val numero: String = "",
    val data: String = "",
    val causale: String = "",
    val tipoDocumento: String = "",
    val unitaProduttiva: String? = null,
    val commessa: String? = null,
    val statoPrelievo: Int = 0,
    val terminaleId: Int? = null,
    val terminale: String? = null,
    val righe: List<RigaDaVersare> = emptyList()
)
