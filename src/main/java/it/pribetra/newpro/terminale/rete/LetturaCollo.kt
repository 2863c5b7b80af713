package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Esito della lettura dell'etichetta di un collo da caricare: il collo trovato, oppure il
 * messaggio per un codice non riconosciuto.
 */
@Serializable
data class LetturaCollo(
    val trovato: Boolean = false,
    val collo: ColloDaCaricare? = null,
    val messaggio: String? = null
)
