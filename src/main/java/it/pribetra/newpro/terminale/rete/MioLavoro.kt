/*
 * Serializable data holding VoceLavoro entries and two integer counts.
 */
package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Defaults make every field optional when decoding.
 */
@Serializable
data class MioLavoro(
    val voci: List<VoceLavoro>  = emptyList(),
    val daFare: Int             = 0,
    val mie: Int                = 0,
)
