package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Un passaggio nella storia di una matricola: la data, il verso (entrata o
 * uscita), il documento e la controparte se c'è.
 */
@Serializable
data class PassaggioMatricola(
    val data: String = "",
    val verso: String = "",
    val documento: String = "",
    val controparte: String? = null,
)
