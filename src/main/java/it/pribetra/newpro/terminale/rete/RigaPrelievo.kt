package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Riga di un Ordine di Prelievo.
 */
@Serializable
data class RigaPrelievo(
    val id: Int,
    val posizione: Int = 0,
    val articoloId: Int? = null,
    val articoloCodice: String? = null,
    val descrizione: String = "",
    val unitaMisura: String? = null,
    val quantita: Double = 0.0,
    val quantitaUmArticolo: Double = 0.0,
    val lotto: String? = null,
    val sottolotto: String? = null,
    val ubicazione: String? = null,
    val variante: String? = null,
    val colloId: Int? = null,
    val colloNumero: Int? = null,
    val gestisceLotti: Boolean = false,
    val usaVarianti: Boolean = false,
)
