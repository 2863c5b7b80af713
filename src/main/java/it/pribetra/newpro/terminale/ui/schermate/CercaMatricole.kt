package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.runtime.MutableState
import it.pribetra.newpro.terminale.rete.ClientHttp
import it.pribetra.newpro.terminale.rete.PaginaMatricole
import retrofit2.Response

/** Chiama l'endpoint delle matricole con i filtri correnti. */
private suspend fun cercaMatricole(testo: String, stato: MutableState<String>): Response<PaginaMatricole> =
    ClientHttp.api().matricole(q = testo.ifBlank { null }, stato = stato.value)
