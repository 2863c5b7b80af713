package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/** Secondo passo dell'accesso: il gettone del primo passo e l'azienda scelta. */
@Serializable
data class RichiestaSceltaSocieta(
    val gettone: String,
    val azienda: String,
)
