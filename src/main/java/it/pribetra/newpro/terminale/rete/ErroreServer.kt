package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Corpo d'errore del server: il testo è il primo non nullo fra errore, detail e title.
 */
@Serializable
data class ErroreServer(
    val errore: String? = null,
    val detail: String? = null,
    val title: String? = null,
)
