package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/** Stato di carico dei colli indicati: [caricato] true = carico, false = scarico. */
@Serializable
data class CaricaReq(val colliIds: List<Int>, val caricato: Boolean)
