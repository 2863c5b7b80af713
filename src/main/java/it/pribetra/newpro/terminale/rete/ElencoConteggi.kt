package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/** Elenco dei conteggi di inventario della vista richiesta. */
@Serializable
data class ElencoConteggi(
    val conteggi: List<ConteggioInLista> = emptyList(),
)
