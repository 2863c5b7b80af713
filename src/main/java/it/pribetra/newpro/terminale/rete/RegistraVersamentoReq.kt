/*
 * Serializable request body with ids, a date string and ProdottoVersato list; tipoDocumentoId and
 * note default to null, so decoding accepts their absence.
 */
package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

@Serializable
data class RegistraVersamentoReq(
    val causaleId: Int,
    val tipoDocumentoId: Int? = null,
    val documentoOrdineId: Int,
    val data: String,
    val note: String? = null,
    val prodotti: List<ProdottoVersato>,
)
