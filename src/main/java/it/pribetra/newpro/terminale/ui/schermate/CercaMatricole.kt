package it.pribetra.newpro.terminale.ui.schermate

import it.pribetra.newpro.terminale.rete.ClientHttp
import it.pribetra.newpro.terminale.rete.PaginaMatricole
import retrofit2.Response

/** Chiama l'endpoint delle matricole con i filtri correnti. */
internal suspend fun cercaMatricole(testo: String, stato: String?): Response<PaginaMatricole> =
    ClientHttp.api().matricole(ricerca = testo.ifBlank { null }, stato = stato)
