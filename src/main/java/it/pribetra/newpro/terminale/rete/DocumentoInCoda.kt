package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Documento in coda:
 * numero, data, cliente, destinazione, causale, stato/descrizione,
 * terminale, righe prelevate / totali e colli.
 */
@Serializable
data class DocumentoInCoda(
    val id: Int,
    val numero: String = "",
    val data: String = "",
    val cliente: String = "",
    val destinazione: String? = null,
    val causale: String = "",
    val stato: Int = 0,
    val statoDescrizione: String = "",
    val terminaleId: Int? = null,
    val terminale: String? = null,
    val righe: Int = 0,
    val righePrelevate: Int = 0,
    val colli: Int = 0
)
