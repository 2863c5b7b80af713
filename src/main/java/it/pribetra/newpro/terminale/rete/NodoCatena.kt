package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Un'etichetta nella catena di rintracciabilità, con le etichette che ne
 * derivano (o da cui deriva) in [figli]. [tipo] vale "fornitore", "cliente"
 * oppure altro per le etichette interne.
 */
@Serializable
data class NodoCatena(
    val tipo: String? = null,
    val etichetta: String = "",
    val lotto: String? = null,
    val documentoRif: String? = null,
    val quantita: Double = 0.0,
    val figli: List<NodoCatena> = emptyList(),
)
