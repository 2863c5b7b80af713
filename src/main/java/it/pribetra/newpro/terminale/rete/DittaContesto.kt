/*
 * Serializable id-and-name record; a missing corrente decodes as false.
 */
package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

@Serializable data class DittaContesto(
    val id: Int,
    val nome: String,
    val corrente: Boolean = false
)
