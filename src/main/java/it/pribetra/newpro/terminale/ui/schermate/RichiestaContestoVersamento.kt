package it.pribetra.newpro.terminale.ui.schermate

import it.pribetra.newpro.terminale.rete.ClientHttp
import it.pribetra.newpro.terminale.rete.ContestoVersamento
import retrofit2.Response

/** Richiede il contesto di versamento tramite ClientHttp. */
internal suspend fun richiestaContestoVersamento(): Response<ContestoVersamento> = ClientHttp.api().contestoVersamento()
