package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Dove si trova la merce di un articolo: ubicazione, magazzino, lotto con la sua scadenza,
 * variante e quantità. Every field has a default, so missing keys decode as empty text or zero.
 */
@Serializable
data class PosizioneMerce(
    val ubicazione: String = "",
    val magazzino: String = "",
    val lotto: String = "",
    val scadenzaLotto: String? = null,
    val variante: String = "",
    val quantita: Double = 0.0,
)
