/*
 * Calls codaBuoni on ClientHttp.api() with the current vista value, adding StatoApp.terminaleId
 * only when soloMio is true.
 */
package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.runtime.MutableState

import it.pribetra.newpro.terminale.dati.StatoApp
import it.pribetra.newpro.terminale.rete.ClientHttp
import it.pribetra.newpro.terminale.rete.CodaBuoni

import retrofit2.Response

/**
 * Both states are read once per call, so later changes need another call.
 */
suspend fun caricaCodaBuoni(vista: MutableState<String>, soloMio: MutableState<Boolean>): Response<CodaBuoni> =
    ClientHttp.api().codaBuoni(vista.value, if (soloMio.value) StatoApp.terminaleId else null)
