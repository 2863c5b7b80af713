package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/** Una fase di lavorazione da dichiarare da terminale. */
@Serializable
data class FaseDaLavorare(
    val lavorazioneId: Int,
    val documentoId: Int,
    val documento: String = "",
    val data: String = "",
    val consegna: String? = null,
    val sequenza: Int = 0,
    val fase: String? = null,
    val descrizioneFase: String? = null,
    val unitaProduttiva: String? = null,
    val articolo: String? = null,
    val descrizione: String = "",
    val unitaMisura: String? = null,
    val lotto: String? = null,
    val quantitaDaFare: Double = 0.0,
    val dichiarata: Double = 0.0,
    val scarti: Double = 0.0,
    val residua: Double = 0.0,
    val minutiPrevisti: Double = 0.0,
    val minutiDichiarati: Double = 0.0,
    val chiusa: Boolean = false,
    val inRitardo: Boolean = false,
    val dichiarazioni: Int = 0,
    val risorse: List<String> = emptyList()
)
