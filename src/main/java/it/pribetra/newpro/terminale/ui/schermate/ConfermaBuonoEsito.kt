package it.pribetra.newpro.terminale.ui.schermate

import it.pribetra.newpro.terminale.rete.ClientHttp
import it.pribetra.newpro.terminale.rete.ConfermaRigaReq
import it.pribetra.newpro.terminale.rete.EsitoAvviso

import retrofit2.Response

/** Conferma la riga del buono e restituisce la risposta HTTP. */
internal suspend fun confermaBuonoEsito(buonoId: Int, richiesta: ConfermaRigaReq): Response<EsitoAvviso> =
    ClientHttp.api().confermaRigaBuono(buonoId, richiesta)
