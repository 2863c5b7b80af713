package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/** Conferma di una riga di prelievo nel collo indicato. */
@Serializable
data class ConfermaRigaPrelievoReq(
    val rigaId: Int,
    val quantita: Double?,
    val lotto: String?,
    val ubicazione: String?,
    val variante: String?,
    val colloId: Int?
)
