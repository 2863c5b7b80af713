/*
 * Requests the picking data for one document through ClientHttp's API.
 */
package it.pribetra.newpro.terminale.ui.schermate

import it.pribetra.newpro.terminale.rete.ClientHttp

internal suspend fun richiediPrelievo(documentoId: Int) =
    ClientHttp.api().prelievo(documentoId)
