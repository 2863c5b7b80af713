/*
 * Holds the decoded fields of one DettaglioPrelievo as a kotlinx.serialization data class,
 * including its RigaPrelievo rows and Collo entries.
 */
package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Only id is required when decoding; absent keys fall back to the defaults below: empty strings,
 * null, 0, false or empty lists.
 */
@Serializable
data class DettaglioPrelievo(
    val id: Int,
    val numero: String = "",
    val data: String = "",
    val cliente: String = "",
    val destinazione: String? = null,
    val causale: String = "",
    val stato: Int = 0,
    val statoDescrizione: String = "",
    val terminaleId: Int? = null,
    val terminale: String? = null,
    val note: String? = null,
    val righe: List<RigaPrelievo> = emptyList(),
    val colli: List<Collo> = emptyList(),
    val soloConsultazione: Boolean = false
)
