package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Disponibilità di un articolo sul terminale: giacenze, quantità in uscita e in arrivo,
 * contatori, posizioni ed eventuali articoli candidati.
 */
@Serializable
data class DisponibilitaTerminale(
    val trovato: Boolean = false,
    val messaggio: String? = null,
    val articoloId: Int = 0,
    val codice: String = "",
    val tipoCodice: String = "",
    val descrizione: String = "",
    val unitaMisura: String = "",
    val variante: String? = null,
    val descrizioneVariante: String? = null,
    val lottoLetto: String? = null,
    val comeTrovato: String = "",
    val giacenza: Double = 0.0,
    val inUscita: Double = 0.0,
    val inArrivo: Double = 0.0,
    val disponibile: Double = 0.0,
    val scortaMinima: Double = 0.0,
    val sottoScorta: Boolean = false,
    val rotturaPrevista: String? = null,
    val contatori: List<SaldoContatore> = emptyList(),
    val posizioni: List<PosizioneMerce> = emptyList(),
    val candidati: List<ArticoloCandidato> = emptyList()
)
