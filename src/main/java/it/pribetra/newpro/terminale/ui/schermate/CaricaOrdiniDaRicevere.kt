package it.pribetra.newpro.terminale.ui.schermate

import it.pribetra.newpro.terminale.rete.ClientHttp
import it.pribetra.newpro.terminale.rete.FornitoreConOrdini
import it.pribetra.newpro.terminale.rete.OrdineDaRicevere

import retrofit2.Response

/**
 * Scarica gli ordini da ricevere per il fornitore scelto e per il valore `stato` indicato.
 */
suspend fun caricaOrdiniDaRicevere(fornitore: FornitoreConOrdini, stato: Int): Response<List<OrdineDaRicevere>> =
    ClientHttp.api().ordiniDaRicevere(fornitore.id, stato)
