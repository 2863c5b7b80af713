/*
 * Serializable data class where decoding needs only id; absent fields take the defaults shown.
 */
package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

@Serializable
data class SaldoContatore(
    val id: Int,
    val descrizione: String = "",
    val quantita: Double = 0.0,
    val impegno: Boolean = false,
    val statistico: Boolean = false
)
