package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import it.pribetra.newpro.terminale.rete.DettaglioBuono

/** Etichetta del pulsante di conferma in base alle righe già fatte. */
@Composable
internal fun RowScope.PulsanteConfermaContenuto(fatte: Int, d: DettaglioBuono) {
    // With 10 rows and 3 done, the label reads "(7 rim.)".
    Text(if (fatte == 0) "Preleva tutto"
        else "Conferma tutte (${d.righe.size - fatte} rim.)")
}
