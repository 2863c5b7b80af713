package it.pribetra.newpro.terminale.ui.schermate

import it.pribetra.newpro.terminale.rete.ClientHttp
import it.pribetra.newpro.terminale.rete.DettaglioBuono

import retrofit2.Response

/** Carica il buono e restituisce la risposta HTTP. */
internal suspend fun caricaBuonoEsito(buonoId: Int): Response<DettaglioBuono> =
    ClientHttp.api().buono(buonoId)
