package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Esito di un conteggio: l'app non ne legge i campi (il Json ignora le chiavi sconosciute), dopo
 * la conta ricarica il conteggio.
 */
@Serializable
class EsitoConta
