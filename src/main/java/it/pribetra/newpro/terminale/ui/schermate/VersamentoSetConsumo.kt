package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.runtime.MutableState

/** Aggiorna il consumo digitato per la riga componente. */
internal class VersamentoSetConsumo(private val consumi: MutableState<Map<Int, String>>) : (Int, String) -> Unit {
    override fun invoke(rigaComp: Int, testo: String) {
        // Adds or replaces the entry for rigaComp in a new map, leaving the previous map
        // untouched.
        consumi.value = consumi.value + (rigaComp to testo)
    }
}
