package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Esito di una lettura sul buono: la riga trovata (con ubicazione, lotto e quantità lette) o
 * uno scaffale. Riga nulla, con messaggio, per un codice che non è sul buono.
 */
@Serializable
data class LetturaBuono(
    val rigaId: Int? = null,
    val messaggio: String? = null,
    val ubicazione: String? = null,
    val lotto: String? = null,
    val quantita: Double? = null
)
