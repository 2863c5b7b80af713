package it.pribetra.newpro.terminale.ui.schermate

import it.pribetra.newpro.terminale.rete.ClientHttp
import it.pribetra.newpro.terminale.rete.CodaCarico

import retrofit2.Response

/** Richiede la coda di carico per la vista indicata. */
internal suspend fun richiediCodaCarico(vista: String): Response<CodaCarico> =
    ClientHttp.api().codaCarico(vista)
