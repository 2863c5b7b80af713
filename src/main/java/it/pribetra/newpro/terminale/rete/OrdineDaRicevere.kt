package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Documento da ricevere con le sue righe.
 */
@Serializable
data class OrdineDaRicevere(
    val documentoId: Int,
    val numero: String = "",
    val data: String = "",
    val causale: String = "",
    val tipoDocumento: String = "",
    val righe: List<RigaDaRicevere> = emptyList()
)
