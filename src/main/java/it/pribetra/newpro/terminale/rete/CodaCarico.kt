package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Coda dei colli da caricare, con i conteggi per stato di carico.
 */
@Serializable
data class CodaCarico(
    val colli: List<ColloDaCaricare> = emptyList(),
    val totale: Int = 0,
    val daCaricare: Int = 0,
    val caricati: Int = 0
)
