package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Scheda di rintracciabilita' di un articolo + lotto.
 *
 * Tutti i campi del DTO hanno default.
 */
@Serializable
data class SchedaRintracciabilita(
    val trovato: Boolean = false,
    val messaggio: String? = null,
    val articoloId: Int = 0,
    val articoloCodice: String = "",
    val articoloDescrizione: String = "",
    val unitaMisura: String? = null,
    val variante: String? = null,
    val lotto: String? = null,
    val entrate: Double = 0.0,
    val uscite: Double = 0.0,
    val saldo: Double = 0.0,
    val scadenzaLotto: String? = null,
    val movimenti: List<MovimentoLotto> = emptyList(),
    val risalita: List<NodoCatena> = emptyList(),
    val discesa: List<NodoCatena> = emptyList(),
    val lottiArticolo: List<LottoArticolo> = emptyList(),
)
