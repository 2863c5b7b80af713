package it.pribetra.newpro.terminale.ui.schermate

import it.pribetra.newpro.terminale.rete.ClientHttp
import it.pribetra.newpro.terminale.rete.CodiceReq
import it.pribetra.newpro.terminale.rete.LetturaCollo

import retrofit2.Response

/** Lettura di un singolo collo dal suo codice. */
internal suspend fun leggiCollo(codice: String): Response<LetturaCollo> =
    ClientHttp.api().leggiCollo(CodiceReq(codice))
