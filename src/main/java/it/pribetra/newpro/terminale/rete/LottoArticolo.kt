package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

// ── Lotto dell'articolo ───────────────────────────────────────────────────────
//
// Tutti i campi sono facoltativi in lettura: quelli assenti prendono il
// valore predefinito (sottolotto "." se non indicato).
@Serializable
data class LottoArticolo(
    val lotto: String = "",
    val sottolotto: String = ".",
    val saldo: Double = 0.0,
    val primoMovimento: String? = null,
    val ultimoMovimento: String? = null,
)
