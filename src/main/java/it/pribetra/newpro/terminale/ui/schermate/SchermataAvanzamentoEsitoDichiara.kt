/*
 * Sends the stored declaration request through the API client. The call must run in a coroutine
 * and returns the Retrofit response, whose success the caller must check.
 */
package it.pribetra.newpro.terminale.ui.schermate

import it.pribetra.newpro.terminale.rete.ClientHttp
import it.pribetra.newpro.terminale.rete.DichiaraReq
import it.pribetra.newpro.terminale.rete.EsitoDichiarazione
import retrofit2.Response

internal class SchermataAvanzamentoEsitoDichiara(
    private val richiesta: DichiaraReq,
) {
    suspend operator fun invoke(): Response<EsitoDichiarazione> =
        ClientHttp.api().dichiara(richiesta)
}
