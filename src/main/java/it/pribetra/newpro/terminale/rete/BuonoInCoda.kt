package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Rappresenta un buono in coda
 */
@Serializable
data class BuonoInCoda(
    /** ID del buono */
    val id: Int,
    /** Numero documento */
    val numero: String = "",
    /** Data documento */
    val data: String = "",
    /** Causale */
    val causale: String = "",
    /** Magazzino */
    val magazzino: String = "",
    /** Ordine associato (può essere null) */
    val ordine: String? = null,
    /** Commessa (può essere null) */
    val commessa: String? = null,
    /** Stato */
    val stato: Int = 0,
    /** Descrizione stato */
    val statoDescrizione: String = "",
    /** ID terminale (può essere null) */
    val terminaleId: Int? = null,
    /** Terminale (può essere null) */
    val terminale: String? = null,
    /** Numero totale di righe */
    val righe: Int = 0,
    /** Righe già prelevate */
    val righePrelevate: Int = 0
)
