/*
 * Sets the end time to the current clock time and, when a start time exists, writes the elapsed
 * minutes as text.
 */
package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.runtime.MutableState
import java.time.LocalTime
import java.time.temporal.ChronoUnit

internal class SchermataAvanzamentoAggiornaMinuti(
    private val fine: MutableState<LocalTime?>,
    private val inizio: MutableState<LocalTime?>,
    private val minuti: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        val adesso = LocalTime.now()
        fine.value = adesso
        // With no start time, only the end is set. For example, start 23:50 and end 00:10 give
        // -1420, which becomes 20.
        inizio.value?.let { i ->
            val diff = ChronoUnit.MINUTES.between(i, adesso)
            // Se la fine cade dopo la mezzanotte, si aggiunge un giorno intero
            minuti.value = (if (diff < 0) diff + 24 * 60 else diff).toString()
        }
    }
}
