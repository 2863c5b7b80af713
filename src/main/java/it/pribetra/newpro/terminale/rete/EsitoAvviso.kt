package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/** Esito che porta solo un messaggio di avviso. */
@Serializable
data class EsitoAvviso(val avviso: String? = null)
