package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Disponibilità: una riga per articolo con giacenza, in uscita, in arrivo,
 * disponibile, scorta minima e data prevista di rottura.
 */
@Serializable
data class RigaDisponibilita(
    val articoloId: Int,
    val codice: String,
    val descrizione: String = "",
    val unitaMisura: String = "",
    val giacenza: Double = 0.0,
    val inUscita: Double = 0.0,
    val inArrivo: Double = 0.0,
    val disponibile: Double = 0.0,
    val scortaMinima: Double = 0.0,
    val sottoScorta: Boolean = false,
    /** Data prevista di rottura oppure null se non prevista. */
    val rotturaPrevista: String? = null,
)
