/*
 * Draws a full-width button showing etichetta that calls suClick, enabled only when the caller
 * allows it and occupato is false.
 */
package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import it.pribetra.newpro.terminale.ui.altezzaTocco

@Composable
internal fun PulsanteRegistra(
    etichetta: String,
    enabled: Boolean,
    occupato: Boolean,
    suClick: () -> Unit,
) {
    // Disabled while a save is running or when the screen says so.
    val abilitato = !occupato && enabled
    // Because heightIn comes before padding, the altezzaTocco minimum height also covers the 12 dp
    // added above and below.
    Button(
        onClick = suClick,
        enabled = abilitato,
        modifier = Modifier.fillMaxWidth().heightIn(min = altezzaTocco).padding(vertical = 12.dp),
        content = { Text(etichetta) },
    )
}
