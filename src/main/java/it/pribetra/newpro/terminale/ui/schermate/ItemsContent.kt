package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import it.pribetra.newpro.terminale.rete.ArticoloCandidato

import kotlinx.coroutines.CoroutineScope

/**
 * Disegna ogni articolo candidato come una scheda cliccabile che ne avvia la scelta.
 */
class ItemsContent(
    val items: List<Any?>,
    val ambito: CoroutineScope,
    private val occupato: MutableState<*>,
    private val errore: MutableState<*>,
    private val contatoreScelto: MutableState<*>,
    private val esercizio: String,
    private val esito: MutableState<*>,
    private val scaffale: MutableState<*>,
) : @Composable LazyItemScope.(Int) -> Unit {

    /**
     * p2 is the item index from the lazy list; the scope p1 goes unused.
     */
    @Composable
    override operator fun invoke(p1: LazyItemScope, p2: Int) {
        // A null or non-ArticoloCandidato element throws here.
        val c = (items[p2] as ArticoloCandidato)
        Card(
            modifier = Modifier.fillMaxWidth().clickable {
                // Every card passes the same state holders, so a choice on any card updates state
                // shared by the whole list.
                sceltaArticolo(
                    c,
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
