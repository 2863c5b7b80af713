package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Esito di una lettura sul documento di prelievo: un collo, una riga (con ubicazione, lotto e
 * quantità lette) o uno scaffale. Tutti nulli, con messaggio, per un codice non riconosciuto.
 */
@Serializable
data class LetturaPrelievo(
    val colloId: Int? = null,
    val colloNumero: Int? = null,
    val rigaId: Int? = null,
    val messaggio: String? = null,
    val ubicazione: String? = null,
    val lotto: String? = null,
    val quantita: Double? = null
)
