package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Registrazione del ricevimento dal fornitore, con le righe arrivate.
 * Un riferimento nullo viene omesso.
 */
@Serializable
data class RegistraRicevimentoReq(
    val numeroRichiesta: Int,
    val idFornitore: Int,
    val dataDdt: String,
    val riferimento: String? = null,
    val righe: List<RigaRicevuta>
)
