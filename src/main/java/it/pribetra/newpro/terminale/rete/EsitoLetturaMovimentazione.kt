/*
 * Serializable reading result where ok defaults to false and riga, ubicazione and errore default
 * to null when their keys are missing.
 */
package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

@Serializable
data class EsitoLetturaMovimentazione(
    val ok: Boolean = false,
    val riga: RigaLetta? = null,
    val ubicazione: String? = null,
    val errore: String? = null
)
