package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Tipo di documento di versamento.
 *
 * Solo `id` è obbligatorio; gli altri campi hanno un valore predefinito.
 */
@Serializable
data class TipoDocumentoVersamento(
    val id: Int,
    val descrizione: String = "",
    val tipoBase: Int = 0,
)
