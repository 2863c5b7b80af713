package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/** Esito di un'apertura: l'ID e il numero di righe. */
@Serializable
data class EsitoApertura(val id: Int? = null, val righe: Int = 0)
