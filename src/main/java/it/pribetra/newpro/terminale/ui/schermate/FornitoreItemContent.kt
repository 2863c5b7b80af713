/*
 * Draws one supplier entry of a lazy list: it takes the supplier at the given index and shows it
 * as a full-width card with 12dp rounded corners, filled by ContenutoSchedaFornitore. Tapping the
 * card runs a ToccoFornitore built from the supplier, the coroutine scope and every shared map and
 * state. That handler is kept in the composition between recompositions. The maps and states are
 * never read here; they are only passed to the handler. The handler's group is nested inside the
 * row's group and must close first.
 */
package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import it.pribetra.newpro.terminale.rete.FornitoreConOrdini
import it.pribetra.newpro.terminale.rete.OrdineDaRicevere

import kotlinx.coroutines.CoroutineScope

class FornitoreItemContent(
    private val items: List<FornitoreConOrdini>,
    private val ambito: CoroutineScope,
    private val causaleIdState: MutableState<Int>,
    private val arrivate: SnapshotStateMap<Int, String>,
    private val lotti: SnapshotStateMap<Int, String>,
    private val scadenze: SnapshotStateMap<Int, String>,
    private val cartoni: SnapshotStateMap<Int, String>,
    private val occupatoState: MutableState<Boolean>,
    private val fornitoreState: MutableState<FornitoreConOrdini?>,
    private val ordiniState: MutableState<List<OrdineDaRicevere>>,
    private val erroreState: MutableState<String?>,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        // dirty collects change bits: 0x6 for itemScope and 0x30 for index. When the caller leaves
        // a slot at 0, the composer is asked, and the slot becomes changed (0x4 or 0x20) or
        // unchanged (0x2 or 0x10).
        var dirty = changed
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        if (dirty and 0x6 == 0) {
            dirty = dirty or if (composer.changed(itemScope)) 0x4 else 0x2
        }
        if (dirty and 0x30 == 0x0) {
            dirty = dirty or if (composer.changed(index)) 0x20 else 0x10
        }
        // Skips only when both slots are unchanged, bit 0x80 is set and bit 0x1 is clear. For
        // example, 0x92 matches, but 0x94 (itemScope changed) masks to 0x90 and is drawn again.
        if (dirty and 0x93 == 0x92 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -632812321,
                dirty,
                -1,
                "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)"
            )
        }
        val changedFornitore = dirty and 0xe
        // index must lie within items.size, otherwise this throws IndexOutOfBoundsException.
        val f = items[index]
        // Closed at the very end, after the card.
        composer.startReplaceGroup(460513396)
        sourceInformation(
            composer,
            "C*273@12394L19,275@12496L874,272@12319L1051:Ricevimento.kt#vgcj6z"
        )
        // Click handler cached in the composition; recreated when the item or the scope change
        composer.startReplaceGroup(291951303)
        sourceInformation(composer, "CC(remember):Ricevimento.kt#9igjgp")
        // The scope is compared by reference, so a new scope object forces a new handler even if
        // it behaves the same.
        val changedInstance = composer.changedInstance(ambito)
        // changedFornitore keeps only bits inside 0xe, so the first test is always 48 > 32 and the
        // second is always false. In effect the handler is rebuilt when f or the ambito instance
        // changes.
        val invalid = ((changedFornitore and 0x70 xor 0x30) > 32 && composer.changed(f) || (changedFornitore and 0x30) == 32) or changedInstance
        var onClick = composer.rememberedValue()
        // On first composition the slot holds Composer.Empty, so a handler is always created once.
        if (invalid || onClick === Composer.Empty) {
            onClick = ToccoFornitore(
                f,
                ambito,
                causaleIdState,
                arrivate,
                lotti,
                scadenze,
                cartoni,
                occupatoState,
                fornitoreState,
                ordiniState,
                erroreState
            )
            composer.updateRememberedValue(onClick)
        }
        @Suppress("UNCHECKED_CAST")
        val alClick = onClick as () -> Unit
        composer.endReplaceGroup()
        // Every tap on the full-width row goes to the cached handler, so its identity stays stable
        // across recompositions.
        val modifier: Modifier = Modifier.fillMaxWidth()
            .clickable(onClick = alClick)
        // La scheda si compone col composer di questa riga.
        @Suppress("UNCHECKED_CAST")
        (@Composable {
            Card(modifier, RoundedCornerShape(12.dp), content = ContenutoSchedaFornitore(f))
        } as (Composer, Int) -> Unit)(composer, 0)
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
