package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Riga di un buono di prelievo materiali. quantitaPrelevata resta nulla finché la riga non è
 * confermata.
 */
@Serializable
data class RigaBuono(
    val id: Int,
    val articoloCodice: String? = null,
    val variante: String? = null,
    val descrizione: String = "",
    val unitaMisura: String? = null,
    val quantita: Double = 0.0,
    val lotto: String? = null,
    val ubicazione: String? = null,
    val quantitaPrelevata: Double? = null
)
