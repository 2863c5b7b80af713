package it.pribetra.newpro.terminale.ui.schermate

import it.pribetra.newpro.terminale.rete.ClientHttp
import it.pribetra.newpro.terminale.rete.CodiceReq
import it.pribetra.newpro.terminale.rete.LetturaPrelievo
import retrofit2.Response

/**
 * PRELIEVO in corso: invia al server il codice letto per il documento.
 */
suspend fun leggiPrelievo(documentoId: Int, codice: String): Response<LetturaPrelievo> =
    ClientHttp.api().leggiInPrelievo(documentoId, CodiceReq(codice))
