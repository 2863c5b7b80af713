/*
 * Draws items[index] with RigaBuonoCoda; its lambda hands that entry's id to suApri.
 */
package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import it.pribetra.newpro.terminale.rete.BuonoInCoda

@Composable
fun LazyItemScope.BuoniCodaItem(index: Int, items: List<BuonoInCoda>, suApri: (Int) -> Unit) {
    // An index outside items throws rather than drawing nothing.
    val b = items[index]
    RigaBuonoCoda(b) { suApri(b.id) }
}
