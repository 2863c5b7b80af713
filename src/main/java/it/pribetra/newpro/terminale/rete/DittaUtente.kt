package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/** Una ditta dell'utente. */
@Serializable
data class DittaUtente(
    val id: Int,
    val nome: String = "",
)
