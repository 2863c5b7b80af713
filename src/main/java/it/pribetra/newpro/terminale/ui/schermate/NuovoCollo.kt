package it.pribetra.newpro.terminale.ui.schermate

import it.pribetra.newpro.terminale.rete.ClientHttp
import it.pribetra.newpro.terminale.rete.ColloCreato
import it.pribetra.newpro.terminale.rete.CreaColloReq
import retrofit2.Response

/**
 * PRELIEVO in corso: crea un nuovo collo sul documento.
 */
suspend fun nuovoCollo(documentoId: Int, pallet: Boolean): Response<ColloCreato> =
    ClientHttp.api().creaCollo(documentoId, CreaColloReq(pallet))
