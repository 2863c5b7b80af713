package it.pribetra.newpro.terminale.ui.schermate

import it.pribetra.newpro.terminale.rete.ClientHttp
import it.pribetra.newpro.terminale.rete.EsitoDocumento
import it.pribetra.newpro.terminale.rete.FornitoreConOrdini
import it.pribetra.newpro.terminale.rete.RegistraRicevimentoReq
import it.pribetra.newpro.terminale.rete.RigaRicevuta
import java.time.LocalDate
import retrofit2.Response

/**
 * Compila il `RegistraRicevimentoReq` con la data odierna e lo invia al server.
 * Un riferimento vuoto o di soli spazi viene inviato come null.
 */
private suspend fun inviaRegistrazioneRicevimento(
    numeroRichiesta: Int, fornitore: FornitoreConOrdini,
    righe: List<RigaRicevuta>, riferimento: String
): Response<EsitoDocumento> {
    // The date is sent as ISO-8601 year-month-day in the device's default time zone, so a delivery
    // registered near midnight takes the device's calendar day.
    val req = RegistraRicevimentoReq(
        numeroRichiesta = numeroRichiesta,
        idFornitore = fornitore.id,
        dataDdt = LocalDate.now().toString(),
        riferimento = riferimento.ifBlank { null },
        righe = righe
    )
    // Returning Response means HTTP error codes do not throw; callers must check isSuccessful,
    // while network failures still propagate as exceptions.
    return ClientHttp.api().registraRicevimento(req)
}
