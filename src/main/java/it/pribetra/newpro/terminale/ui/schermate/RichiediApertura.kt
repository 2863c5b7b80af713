package it.pribetra.newpro.terminale.ui.schermate

import it.pribetra.newpro.terminale.dati.StatoApp
import it.pribetra.newpro.terminale.rete.ApriConteggioReq
import it.pribetra.newpro.terminale.rete.AreaInventario
import it.pribetra.newpro.terminale.rete.ClientHttp
import it.pribetra.newpro.terminale.rete.EsitoApertura

import java.time.LocalDate

import retrofit2.Response

/**
 * Chiede a Newpro di aprire un conteggio per l'area e l'esercizio indicati, con la data
 * odierna e il terminale corrente.
 */
internal suspend fun richiediApertura(area: AreaInventario, esercizio: String): Response<EsitoApertura> =
    ClientHttp.api().apriConteggio(
        ApriConteggioReq(
            magazzinoId = area.magazzinoId,
            areaId = area.id,
            esercizio = esercizio,
            data = LocalDate.now().toString(),
            terminaleId = StatoApp.terminaleId,
        )
    )
