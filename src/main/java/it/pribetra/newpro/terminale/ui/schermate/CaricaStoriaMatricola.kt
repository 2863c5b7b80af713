/*
 * Binds one serial-number id into a suspend function that fetches its history via
 * ClientHttp.api(), returning the Retrofit response unexamined.
 */
package it.pribetra.newpro.terminale.ui.schermate

import it.pribetra.newpro.terminale.rete.ClientHttp
import it.pribetra.newpro.terminale.rete.PassaggioMatricola
import retrofit2.Response

internal class CaricaStoriaMatricola(private val id: Int) : suspend () -> Response<List<PassaggioMatricola>> {
    override suspend fun invoke(): Response<List<PassaggioMatricola>> = ClientHttp.api().storiaMatricola(id)
}
