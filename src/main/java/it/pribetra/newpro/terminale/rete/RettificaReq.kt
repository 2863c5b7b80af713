/*
 * Serializable request body with one required Boolean flag and no default value.
 */
package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

@Serializable
data class RettificaReq(
    val contaMancantiComeZero: Boolean,
)
