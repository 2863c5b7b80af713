/*
 * Runs ClientHttp's conteggi call with vista's current value and returns the raw Retrofit Response
 * unchanged.
 */
package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.runtime.MutableState
import it.pribetra.newpro.terminale.rete.ClientHttp
import it.pribetra.newpro.terminale.rete.ElencoConteggi
import retrofit2.Response

suspend fun caricaConteggi(vista: MutableState<String>): Response<ElencoConteggi> =
    ClientHttp.api().conteggi(vista.value)
