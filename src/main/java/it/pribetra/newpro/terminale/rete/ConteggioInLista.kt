package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Un conteggio come elemento di una lista.
 */
@Serializable
data class ConteggioInLista(
    val id: Int,
    val area: String? = null,
    val magazzino: String = "",
    val data: String = "",
    val esercizio: String = "",
    val stato: Int = 0,
    val statoDescrizione: String = "",
    val righe: Int = 0,
    val contate: Int = 0,
    val differenze: Int = 0,
    val documento: String? = null,
    val terminale: String? = null
)
