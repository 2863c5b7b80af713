package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Una pagina di [Matricola] ricevuta via rete, insieme al totale delle matricole.
 */
@Serializable
data class PaginaMatricole(
    val matricole: List<Matricola> = emptyList(),
    val totale: Int = 0,
)
