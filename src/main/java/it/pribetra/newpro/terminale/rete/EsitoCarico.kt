package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/** Esito di un carico: quanti elementi sono stati aggiornati. */
@Serializable
data class EsitoCarico(val aggiornati: Int = 0)
