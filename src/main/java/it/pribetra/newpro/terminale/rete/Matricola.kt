package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Una matricola (numero di serie) con l'articolo, lo stato e, quando è
 * fuori, il cliente che la tiene e il documento con cui è uscita.
 */
@Serializable
data class Matricola(
    val id: Int,
    val codice: String = "",
    val articoloCodice: String = "",
    val articoloDescrizione: String = "",
    val stato: String = "",
    val pressoCliente: String? = null,
    val documentoCorrente: String? = null,
    val note: String? = null,
)
