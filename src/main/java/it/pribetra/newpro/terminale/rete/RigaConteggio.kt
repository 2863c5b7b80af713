package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Una riga di un conteggio: la giacenza attesa e la quantità contata (null finché non è contata).
 * aggiunta indica la merce trovata fuori posto, aggiunta durante la conta.
 */
@Serializable
data class RigaConteggio(
    val id: Int,
    val articoloCodice: String? = null,
    val variante: String? = null,
    val descrizione: String = "",
    val ubicazione: String? = null,
    val lotto: String? = null,
    val aggiunta: Boolean = false,
    val giacenza: Double = 0.0,
    val contata: Double? = null,
    val differenza: Double? = null,
)
