package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

// ── Magazzino ─────────────────────────────────────────────────────────────────
//
// L'id è obbligatorio in lettura; la descrizione, se assente, resta vuota.
@Serializable
data class MagazzinoVoce(
    val id: Int,
    val descrizione: String = "",
)
