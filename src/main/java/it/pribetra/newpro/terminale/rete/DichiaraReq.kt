/*
 * Declares a kotlinx.serialization payload in which only lavorazioneId and data are required;
 * every other field defaults to null, zero or false.
 */
package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Missing keys decode to these defaults, and default-valued fields are left out when encoding
 * unless the Json instance enables encodeDefaults.
 */
@Serializable
data class DichiaraReq(
    val id: Int? = null, // opzionale
    val lavorazioneId: Int,
    val risorsaCodice: String? = null,
    val eseguitaDa: String? = null,
    val data: String,
    val inizio: String? = null,
    val fine: String? = null,
    val minuti: Double = 0.0,
    val quantitaBuona: Double = 0.0,
    val quantitaScarto: Double = 0.0,
    val causaleScartoId: Int? = null,
    val chiudeFase: Boolean = false,
    val note: String? = null,
    val chiaveOperazione: String? = null,
)
