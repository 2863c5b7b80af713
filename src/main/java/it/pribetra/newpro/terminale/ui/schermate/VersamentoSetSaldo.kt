package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.runtime.MutableState

/** Aggiorna il flag di saldo della riga. */
internal class VersamentoSetSaldo(private val saldo: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        // Stores the flag as given; opening a row resets it to false.
        saldo.value = it
    }
}
