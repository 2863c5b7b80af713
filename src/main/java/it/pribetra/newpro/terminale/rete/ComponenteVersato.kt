package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Consumo effettivo di un componente nel versamento. Un lotto nullo viene omesso.
 */
@Serializable
data class ComponenteVersato(
    val rigaId: Int,
    val quantita: Double,
    val lotto: String? = null
)
