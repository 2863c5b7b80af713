package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Un'area di inventario di un magazzino. Un'area bloccata non si può aprire per il conteggio.
 */
@Serializable
data class AreaInventario(
    val id: Int,
    val magazzinoId: Int,
    val codice: String = "",
    val descrizione: String = "",
    val magazzino: String = "",
    val bloccata: Boolean = false,
)
