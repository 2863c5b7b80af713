package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/** Nuovo collo sul documento di prelievo: pallet o collo semplice. */
@Serializable
data class CreaColloReq(val pallet: Boolean)
