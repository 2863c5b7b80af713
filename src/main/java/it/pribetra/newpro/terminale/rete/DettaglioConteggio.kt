package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Testata + righe dettaglio.
 */
@Serializable
data class DettaglioConteggio(
    val id: Int,
    val area: String? = null,
    val magazzinoId: Int = 0,
    val magazzino: String = "",
    val data: String = "",
    val esercizio: String = "",
    val stato: Int = 0,
    val statoDescrizione: String = "",
    val documento: String? = null,
    val terminale: String? = null,
    val note: String? = null,
    val righe: List<RigaConteggio> = emptyList(),
    val contate: Int = 0,
    val differenze: Int = 0,
    val soloConsultazione: Boolean = false,
)
