/*
 * Renders one row of a lazy parcel list by index. It gives RigaCollo a callback that hands segna
 * the shared busy, error, notice, view and queue states, the parcel, and the opposite of its
 * current loaded flag.
 */
package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import it.pribetra.newpro.terminale.rete.CodaCarico
import it.pribetra.newpro.terminale.rete.ColloDaCaricare

import kotlinx.coroutines.CoroutineScope

/** Riga della lista colli: il tocco inverte lo stato di carico del collo. */
class ItemContent(
    private val items: List<ColloDaCaricare>,
    private val ambito: CoroutineScope,
    private val occupato: MutableState<Boolean>,
    private val errore: MutableState<String?>,
    private val avviso: MutableState<String?>,
    private val vista: MutableState<String>,
    private val coda: MutableState<CodaCarico?>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        idx: Int
    ) {
        val collo = items[idx]
        // The callback is keyed on the scope and the parcel. A new parcel object at this index
        // rebuilds it, so the negated caricato value it captured stays current instead of stale.
        val aggiornaStato = remember(ambito, collo) {
            {
                segna(
                    ambito,
                    occupato,
                    errore,
                    avviso,
                    vista,
                    coda,
                    collo,
                    !collo.caricato
                )
            }
        }
        RigaCollo(collo, aggiornaStato)
    }
}
