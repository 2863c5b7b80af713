package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Pagina di [RigaDisponibilita] dal catalogo disponibilità, con il totale e il contatore
 * sotto-scorta.
 */
@Serializable
data class PaginaDisponibilita(
    val items: List<RigaDisponibilita> = emptyList(),
    val total: Int = 0,
    val page: Int = 1,
    val pageSize: Int = 50,
    val totaleSottoScorta: Int = 0,
)
