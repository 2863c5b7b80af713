package it.pribetra.newpro.terminale.ui.schermate

import it.pribetra.newpro.terminale.dati.StatoApp
import it.pribetra.newpro.terminale.rete.ClientHttp
import it.pribetra.newpro.terminale.rete.OrdineDaVersare
import retrofit2.Response

/** Richiede la coda di versamento per il terminale corrente. */
internal suspend fun richiestaCodaVersamento(causaleId: Int): Response<List<OrdineDaVersare>> = ClientHttp.api().codaVersamento(causaleId, null, StatoApp.terminaleId)
