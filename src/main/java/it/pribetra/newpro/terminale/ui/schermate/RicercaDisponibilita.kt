package it.pribetra.newpro.terminale.ui.schermate

import it.pribetra.newpro.terminale.dati.Esito
import it.pribetra.newpro.terminale.dati.chiamaApi
import it.pribetra.newpro.terminale.rete.ClientHttp
import it.pribetra.newpro.terminale.rete.DisponibilitaTerminale
import it.pribetra.newpro.terminale.rete.DisponibilitaUbicazione

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import retrofit2.Response

/** Disponibilità di un articolo (o lotto, o descrizione), eventualmente su un contatore. */
internal suspend fun risultatoRicerca(codice: String, esercizio: String, contatore: Int?): Esito<DisponibilitaTerminale> =
    chiamaApi { ClientHttp.api().disponibilitaTerminale(codice, esercizio, contatore) }

/** Cosa contiene lo scaffale letto. */
internal suspend fun ricercaScaffaleApi(codice: String, esercizio: String): Response<DisponibilitaUbicazione> =
    ClientHttp.api().disponibilitaUbicazione(codice, esercizio)

/**
 * Scelta di un articolo (un candidato, o una riga dello scaffale): se ne chiede la disponibilità
 * completa, senza contatore, e la si mostra al posto dello scaffale.
 */
internal fun sceltaArticolo(
    codice: String,
    ambito: CoroutineScope,
    occupato: (Boolean) -> Unit,
    errore: (String?) -> Unit,
    contatoreScelto: (Int?) -> Unit,
    esercizio: String,
    esito: (DisponibilitaTerminale?) -> Unit,
    scaffale: (DisponibilitaUbicazione?) -> Unit,
) {
    ambito.launch {
        occupato(true)
        errore(null)
        contatoreScelto(null)
        when (val r = risultatoRicerca(codice, esercizio, null)) {
            is Esito.Ok -> {
                esito(r.valore)
                scaffale(null)
            }
            is Esito.Errore -> errore(r.messaggio)
        }
        occupato(false)
    }
}
