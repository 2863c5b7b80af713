package it.pribetra.newpro.terminale.ui.schermate

import it.pribetra.newpro.terminale.dati.StatoApp
import it.pribetra.newpro.terminale.rete.CausaleMovimentazione
import it.pribetra.newpro.terminale.rete.ClientHttp
import it.pribetra.newpro.terminale.rete.ContestoMovimentazione
import it.pribetra.newpro.terminale.rete.EsitoDocumento
import it.pribetra.newpro.terminale.rete.EsitoLetturaMovimentazione
import it.pribetra.newpro.terminale.rete.LeggiMovReq
import it.pribetra.newpro.terminale.rete.RigaMovimentazione
import it.pribetra.newpro.terminale.rete.SalvaMovReq

import java.time.LocalDate

import retrofit2.Response

/** Causali, magazzini e ultimo giro della movimentazione, per il terminale corrente. */
internal suspend fun caricaContesto(): Response<ContestoMovimentazione> =
    ClientHttp.api().contestoMovimentazione(StatoApp.terminaleId)

/** Lettura di un codice (scaffale o articolo) nel magazzino di partenza. */
internal suspend fun leggiEsito(magazzinoId: Int, codice: String): Response<EsitoLetturaMovimentazione> =
    ClientHttp.api().leggiPerMovimentazione(LeggiMovReq(magazzinoId, codice))

/**
 * Registra la movimentazione con la data odierna. Il magazzino di arrivo si manda solo se la
 * causale lo usa; ogni riga in corso diventa una riga del documento.
 */
internal suspend fun registraEsito(
    causaleId: Int,
    magazzinoId: Int,
    causale: CausaleMovimentazione?,
    righe: List<RigaInCorso>,
    magazzinoDestId: Int?,
): Response<EsitoDocumento> = ClientHttp.api().salvaMovimentazione(
    SalvaMovReq(
        causaleId = causaleId,
        magazzinoId = magazzinoId,
        magazzinoDestinazioneId = if (causale?.conDestinazione == true) magazzinoDestId else null,
        data = LocalDate.now().toString(),
        righe = righe.map {
            RigaMovimentazione(
                codice = it.articolo,
                variante = it.variante,
                descrizione = it.descrizione,
                ubicazione = it.ubicazionePartenza,
                ubicazioneDestinazione = it.ubicazioneArrivo,
                lotto = it.lotto,
                quantita = it.quantita,
                unitaMisura = it.unita,
            )
        },
    ),
)
