package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Esito di una dichiarazione.
 */
@Serializable
data class EsitoDichiarazione(
    val ok: Boolean = false,
    val id: Int? = null,
    val errore: String? = null,
    val dichiarataTotale: Double = 0.0,
    val minutiTotali: Double = 0.0,
    val faseChiusa: Boolean = false,
    val ultimaFaseChiusa: Boolean = false,
    val avvisi: List<String> = emptyList(),
    val giaRegistrata: Boolean = false
)
