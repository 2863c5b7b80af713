package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/** Codice letto dal terminale, inviato così com'è. */
@Serializable
data class CodiceReq(val codice: String)
