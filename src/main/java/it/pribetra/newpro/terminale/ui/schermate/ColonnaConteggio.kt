/*
 * Shows a preview of the differences a consolidation would write, and a button that runs
 * eseguiRettifica in the caller's coroutine scope. Every state holder comes from the caller: this
 * composable only reads occupato and reads and writes mancantiAZero, and passes the rest unchanged
 * to eseguiRettifica.
 */
package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import it.pribetra.newpro.terminale.rete.AnteprimaRettifica
import it.pribetra.newpro.terminale.rete.DettaglioConteggio
import it.pribetra.newpro.terminale.ui.altezzaTocco
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// La lista di ciò che il consolidamento scriverebbe; si vedono solo le prime
// dieci righe.
@Composable
internal fun ColonnaConteggio(
    rettifica: AnteprimaRettifica,
    ambito: CoroutineScope,
    conteggioId: Int,
    mancantiAZero: MutableState<Boolean>,
    occupato: MutableState<Boolean>,
    avviso: MutableState<String?>,
    anteprima: MutableState<AnteprimaRettifica?>,
    dettaglio: MutableState<DettaglioConteggio?>,
    errore: MutableState<String?>,
) {
    Column(modifier = Modifier.padding(14.dp)) {
        Text(text = "Differenze da scrivere", style = MaterialTheme.typography.titleMedium)
        // The row count uses the full differenze list, not the ten rows listed below, so 12
        // differences read "12 righe" while only ten lines appear.
        Text(
            text = "${rettifica.differenze.size} righe · in più ${numeroIta(rettifica.positive)} " +
                "· in meno ${numeroIta(rettifica.negative)}",
            style = MaterialTheme.typography.bodyMedium,
        )
        // The checkbox appears only when some rows are uncounted; otherwise the mancantiAZero
        // value is still passed to eseguiRettifica unchanged.
        if (rettifica.nonContate > 0) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The toggle writes straight into the caller's state, so the choice is kept even
                // when the checkbox is later hidden.
                Checkbox(
                    checked = mancantiAZero.value,
                    onCheckedChange = { mancantiAZero.value = it },
                )
                Text(
                    text = "Le ${rettifica.nonContate} righe non contate valgono zero",
                )
            }
        }
        // take(10) returns fewer items for a shorter list, and none for an empty one.
        for (riga in rettifica.differenze.take(10)) {
            // A null code or location prints as an empty string. A "+" is added only when
            // differenza is above 0.0, so 3.0 gets "+" and 0.0 gets none.
            Text(
                text = "${riga.articoloCodice ?: ""} ${riga.ubicazione ?: ""} " +
                    "${numeroIta(riga.giacenza)} → ${numeroIta(riga.contata)} " +
                    "(${if (riga.differenza > 0.0) "+" else ""}${numeroIta(riga.differenza)})",
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // The button is enabled only while occupato is false; the same flag is handed to
        // eseguiRettifica.
        Button(
            onClick = {
                ambito.launch {
                    // This runs inside the coroutine launched on ambito, and the same scope is
                    // also passed in, together with every state holder the call may update.
                    eseguiRettifica(
                        occupato, conteggioId, mancantiAZero, avviso, anteprima, ambito,
                        dettaglio, errore,
                    )
                }
            },
            enabled = !occupato.value,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = altezzaTocco)
                .padding(top = 8.dp),
        ) { Text("Consolida") }
    }
}
