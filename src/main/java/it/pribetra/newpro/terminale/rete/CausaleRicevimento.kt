/*
 * Serializable data record where only id is required and the other fields default when absent from
 * decoded input.
 */
package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

@Serializable
data class CausaleRicevimento(
    val id: Int,
    val descrizione: String = "",
    val tipoBase: Int = 0,
    val tipoDocumentoVincolatoId: Int? = null
)
