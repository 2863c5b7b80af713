/*
 * Serializable record of a user's identity, associated companies, permissions and active modules
 * for a session.
 */
package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * When decoding, only id and username are required; every other property takes its default if the
 * input omits it.
 */
@Serializable
data class UtenteSessione(
    val id: Int,
    val username: String,
    val nomeVisualizzato: String = "",
    val deveCambiarePassword: Boolean = false,
    val azienda: String? = null,
    val idDittaAttiva: Int? = null,
    val ditte: List<DittaUtente> = emptyList(),
    val aziende: List<AziendaUtente> = emptyList(),
    val permessi: List<String> = emptyList(),
    val moduliAttivi: List<String> = emptyList()
)
