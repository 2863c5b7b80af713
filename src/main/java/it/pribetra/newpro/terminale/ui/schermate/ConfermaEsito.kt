/*
 * Sends a row confirmation for a document through ClientHttp's API and returns what that call
 * returns.
 */
package it.pribetra.newpro.terminale.ui.schermate

import it.pribetra.newpro.terminale.rete.ClientHttp
import it.pribetra.newpro.terminale.rete.ConfermaRigaPrelievoReq

internal suspend fun confermaEsito(
    documentoId: Int,
    richiesta: ConfermaRigaPrelievoReq,
) = ClientHttp.api().confermaRigaPrelievo(documentoId, richiesta)
