package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

// DTO per il dettaglio di un singolo buono con righe
@Serializable
data class DettaglioBuono(
    val id: Int,
    val numero: String = "",
    val data: String = "",
    val causale: String = "",
    val magazzino: String = "",
    val magazzinoDestinazione: String? = null,
    val ordine: String? = null,
    val ordineId: Int? = null,
    val commessa: String? = null,
    val stato: Int = 0,
    val statoDescrizione: String = "",
    val terminaleId: Int? = null,
    val terminale: String? = null,
    val note: String? = null,
    val righe: List<RigaBuono> = emptyList(),
    val soloConsultazione: Boolean = false
)
