package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Riga di prodotto dell'ordine da versare, con i componenti da scaricare.
 * Solo rigaId è obbligatorio; gli altri campi hanno un valore predefinito.
 */
@Serializable
data class RigaDaVersare(
    val rigaId: Int,
    val articoloCodice: String? = null,
    val variante: String? = null,
    val descrizione: String = "",
    val unitaMisura: String? = null,
    val ordinata: Double = 0.0,
    val residuo: Double = 0.0,
    val giaVersata: Double = 0.0,
    val lotto: String? = null,
    val lottiObbligatori: Boolean = false,
    val quantitaResiduaIniziale: Double = 0.0,
    val componenti: List<ComponenteDaConsumare> = emptyList()
)
