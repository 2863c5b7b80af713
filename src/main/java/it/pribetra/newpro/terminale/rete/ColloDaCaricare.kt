package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Collo da caricare, con i dati del documento a cui è associato.
 */
@Serializable
data class ColloDaCaricare(
    val id: Int,
    val numero: Int = 0,
    val codice: String = "",
    val codiceEsterno: String? = null,
    /** ID del documento a cui il collo è associato. */
    val documentoId: Int = 0,
    /** Numero del documento. */
    val documento: String = "",
    /** Data del documento. */
    val data: String = "",
    val cliente: String = "",
    val destinazione: String? = null,
    val peso: Double = 0.0,
    val pallet: Boolean = false,
    val righe: Int = 0,
    /** true quando il collo è stato caricato. */
    val caricato: Boolean = false,
    /** Momento del caricamento. */
    val caricatoIl: String? = null,
    val caricatoDa: String? = null,
)
