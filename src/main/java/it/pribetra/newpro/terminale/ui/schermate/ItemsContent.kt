/*
 * Renders each candidate article of a lazy list as a full-width rounded card whose tap starts the
 * choice of that article. ItemsContent holds the list together with a coroutine scope, the
 * callbacks and the esercizio value, and the list calls it once per index. On each tap it hands
 * all of these to sceltaArticolo with the tapped article's code. A private composable draws the
 * card's text.
 */
package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

import it.pribetra.newpro.terminale.rete.ArticoloCandidato
import it.pribetra.newpro.terminale.rete.DisponibilitaTerminale
import it.pribetra.newpro.terminale.rete.DisponibilitaUbicazione

import kotlinx.coroutines.CoroutineScope

/**
 * Disegna ogni articolo candidato come una scheda cliccabile che ne avvia la scelta.
 */
class ItemsContent(
    val items: List<Any?>,
    val ambito: CoroutineScope,
    private val occupato: (Boolean) -> Unit,
    private val errore: (String?) -> Unit,
    private val contatoreScelto: (Int?) -> Unit,
    private val esercizio: String,
    private val esito: (DisponibilitaTerminale?) -> Unit,
    private val scaffale: (DisponibilitaUbicazione?) -> Unit,
) {

    /**
     * index is the item index from the lazy list; the scope goes unused.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // Each entry must be a non-null ArticoloCandidato and index must be inside items,
        // otherwise the cast or the list access throws.
        val c = (items[index] as ArticoloCandidato)
        Card(
            modifier = Modifier.fillMaxWidth().clickable {
                // Only the article code comes from the item; the scope, callbacks and esercizio
                // are passed unchanged from the constructor on every tap.
                sceltaArticolo(
                    c.codice,
                    ambito,
                    occupato,
                    errore,
                    contatoreScelto,
                    esercizio,
                    esito,
                    scaffale
                )
            },
            shape = RoundedCornerShape(10.dp)
        ) {
            ArticoloCandidatoContenuto(c)
        }

    }

}

/** Codice, descrizione e unità di misura di un articolo candidato. */
@Composable
private fun ArticoloCandidatoContenuto(c: ArticoloCandidato) {
    Column(Modifier.padding(14.dp)) {
        // The code is shown as a monospace title, so characters of equal width line up across
        // cards.
        Text(c.codice, style = MaterialTheme.typography.titleMedium.copy(fontFamily = FontFamily.Monospace))
        Text(c.descrizione, style = MaterialTheme.typography.bodyMedium)
        // The unit line is dropped when the unit is empty or whitespace-only, such as "  ",
        // leaving only the code and the description.
        if (c.unitaMisura.isNotBlank()) {
            Text(c.unitaMisura, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
