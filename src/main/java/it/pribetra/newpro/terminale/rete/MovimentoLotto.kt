package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Un movimento del lotto: la quantità è positiva in entrata e negativa in
 * uscita.
 */
@Serializable
data class MovimentoLotto(
    val data: String = "",
    val causale: String = "",
    val documento: String = "",
    val quantita: Double = 0.0,
    val controparte: String? = null,
    val ubicazione: String? = null,
)
