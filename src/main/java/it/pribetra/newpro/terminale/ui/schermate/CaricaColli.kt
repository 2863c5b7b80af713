package it.pribetra.newpro.terminale.ui.schermate

import it.pribetra.newpro.terminale.rete.CaricaReq
import it.pribetra.newpro.terminale.rete.ClientHttp
import it.pribetra.newpro.terminale.rete.EsitoCarico

import retrofit2.Response

/** Invia la richiesta di carico dei colli indicati. */
internal suspend fun caricaColli(richiesta: CaricaReq): Response<EsitoCarico> =
    ClientHttp.api().caricaColli(richiesta)
