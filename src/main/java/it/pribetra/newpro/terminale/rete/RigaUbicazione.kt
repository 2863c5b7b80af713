/*
 * Describes a quantity of one article at a warehouse location, with lot, variant and optional lot
 * expiry.
 */
package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Only articoloId lacks a default, so decoding fails when it is missing.
 */
@Serializable
data class RigaUbicazione(
    val articoloId: Int,
    val codice: String = "",
    val descrizione: String = "",
    val unitaMisura: String = "",
    val variante: String = "",
    val lotto: String = "",
    val scadenzaLotto: String? = null,
    val magazzinoId: Int = 0,
    val magazzino: String = "",
    val ubicazione: String = "",
    val quantita: Double = 0.0
)
