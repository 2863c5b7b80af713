package it.pribetra.newpro.terminale.ui.schermate

import it.pribetra.newpro.terminale.rete.AreaInventario
import it.pribetra.newpro.terminale.rete.ClientHttp
import retrofit2.Response

/**
 * Funzioni “pure” di caricamento: eseguono la chiamata REST e restituiscono la Response.
 * Nessuna logica di stato: la schermata decide cosa farci.
 */
suspend fun caricaAree(): Response<List<AreaInventario>> = ClientHttp.api().areeInventario()
