/*
 * Groups context values into one serializable data class in which only azienda and ditta are
 * required.
 */
package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Fields with defaults are optional when decoding, so missing lists become empty, the flag becomes
 * false and the version becomes an empty string.
 */
@Serializable
data class ContestoTerminale(
    val azienda: String,
    val ditta: DittaContesto,
    val ditte: List<DittaContesto> = emptyList(),
    val aziende: List<AziendaContesto> = emptyList(),
    val funzioni: List<FunzioneTerminale> = emptyList(),
    val terminali: List<TerminaleDisponibile> = emptyList(),
    val codiceABarre: GrammaticaCodice = GrammaticaCodice(),
    val moduloLogisticaAttivo: Boolean = false,
    val versioneServer: String = ""
)
