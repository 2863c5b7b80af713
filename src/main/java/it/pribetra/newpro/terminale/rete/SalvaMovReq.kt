/*
 * Serializable class; decoding needs causaleId, magazzinoId, data and righe, while
 * magazzinoDestinazioneId and note may be absent and become null.
 */
package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

@Serializable
data class SalvaMovReq(
    val causaleId: Int,
    val magazzinoId: Int,
    val magazzinoDestinazioneId: Int? = null,
    val data: String,
    val note: String? = null,
    val righe: List<RigaMovimentazione>
)
