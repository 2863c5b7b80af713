package it.pribetra.newpro.terminale.ui.schermate

/**
 * Una riga della movimentazione in corso, come l'ha letta il terminale: articolo, quantità nella
 * sua unità, lotto, scaffale di partenza e di arrivo, e quanto c'era nel posto da cui si sposta.
 */
internal data class RigaInCorso(
    val articoloId: Int,
    val articolo: String,
    val descrizione: String,
    val quantita: Double,
    val unita: String?,
    val variante: String?,
    val lotto: String?,
    val ubicazionePartenza: String?,
    val ubicazioneArrivo: String?,
    val disponibile: Double,
)
