package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/** Conferma di una riga del buono con quanto si è preso davvero. */
@Serializable
data class ConfermaRigaReq(
    val rigaId: Int,
    val quantita: Double?,
    val lotto: String?,
    val ubicazione: String?
)
