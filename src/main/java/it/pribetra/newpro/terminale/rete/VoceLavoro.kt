package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/** Il lavoro aperto di una funzione: da fare in tutto e assegnato a questo terminale. */
@Serializable
data class VoceLavoro(
    val funzione: String,
    val nota: String? = null,
    val daFare: Int = 0,
    val mie: Int = 0,
)
