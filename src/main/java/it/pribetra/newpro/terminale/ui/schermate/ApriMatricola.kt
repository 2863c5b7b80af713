package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import it.pribetra.newpro.terminale.rete.Matricola
import it.pribetra.newpro.terminale.rete.PassaggioMatricola
import kotlinx.coroutines.CoroutineScope

/**
 * Captures one serial number and the shared screen state, so opening that card always forwards
 * this exact set to apriMatricola.
 */
internal class ApriMatricola(
    private val m: Matricola,
    private val apertaId: MutableState<Int?>,
    private val storie: SnapshotStateMap<Int, List<PassaggioMatricola>>,
    private val ambito: CoroutineScope,
    private val errore: MutableState<String?>,
) : () -> Unit {
    override fun invoke() { apriMatricola(apertaId, storie, ambito, errore, m) }
}
