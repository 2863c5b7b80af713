/*
 * Draws one receiving line of a lazy list. For the row at the index, it reads whether that row is
 * the open one and reads its text from four maps keyed by rigaId. It then builds five callbacks or
 * reuses them from the composition: four ScriviCampoRiga writers, each bound to one map and the
 * row, and one ToccoRigaDaRicevere bound to the row, arrivate and apertaIdState. Everything goes
 * to RigaArrivata. The five remember groups open and close one after another inside the row group
 * opened before the row is read.
 */
package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.snapshots.SnapshotStateMap

import it.pribetra.newpro.terminale.rete.RigaDaRicevere

class RigaItemContent(
    private val items: List<RigaDaRicevere>,
    private val arrivate: SnapshotStateMap<Int, String>,
    private val lotti: SnapshotStateMap<Int, String>,
    private val scadenze: SnapshotStateMap<Int, String>,
    private val cartoni: SnapshotStateMap<Int, String>,
    private val apertaIdState: MutableState<Int?>,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        // Bits 0x6 track itemScope and 0x30 track index. A slot the caller left at 0 is filled
        // from composer.changed as changed (0x4 or 0x20) or unchanged (0x2 or 0x10).
        var dirty = changed
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        if (dirty and 0x6 == 0) {
            dirty = dirty or if (composer.changed(itemScope)) 0x4 else 0x2
        }
        if (dirty and 0x30 == 0x0) {
            dirty = dirty or if (composer.changed(index)) 0x20 else 0x10
        }
        // Skipping requires both slots to be unchanged, bit 0x80 set and bit 0x1 clear. For
        // example, dirty 0x92 skips, while 0xA2 (index changed) masks to 0x82 and recomposes.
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
        val changedRiga = dirty and 0xe
        // An index outside items throws IndexOutOfBoundsException.
        val riga = items[index]
        composer.startReplaceGroup(-2023882157)
        sourceInformation(
            composer,
            "C*317@14475L27,319@14605L24,321@14741L27,323@14877L26,324@14942L434,313@14254L1149:Ricevimento.kt#vgcj6z"
        )
        // With apertaIdState at 7, only the row whose rigaId is 7 is drawn expanded.
        val espansa = apertaIdState.value == riga.rigaId
        // Reading the SnapshotStateMap during composition makes this row recompose when its
        // arrivate entry changes; the same holds for the other three maps below.
        val arrivata = arrivate[riga.rigaId].orEmpty()

        // Each callback is cached in the composition and recreated only when the row changes
        composer.startReplaceGroup(1320192750)
        sourceInformation(composer, "CC(remember):Ricevimento.kt#9igjgp")
        // changedRiga is dirty masked with 0xe, so (changedRiga and 0x70 xor 0x30) is always 48 and
        // (changedRiga and 0x30) is always 0. Only composer.changed(riga) triggers a rebuild. The
        // same holds for the four checks below.
        val invalidArrivata = (changedRiga and 0x70 xor 0x30) > 32 && composer.changed(riga) || (changedRiga and 0x30) == 32
        // Each remember group has its own key, so the five cached callbacks stay in separate slots
        // and are not swapped.
        var arrivataValue = composer.rememberedValue()
        if (invalidArrivata || arrivataValue === Composer.Empty) {
            // Bound to arrivate and this row. Each writer below must keep its own map, or a field
            // would write into another field's map.
            arrivataValue = ScriviCampoRiga(arrivate, riga)
            composer.updateRememberedValue(arrivataValue)
        }
        @Suppress("UNCHECKED_CAST")
        val onArrivataChange = arrivataValue as (String) -> Unit
        composer.endReplaceGroup()

        val lotto = lotti[riga.rigaId].orEmpty()
        composer.startReplaceGroup(1320196907)
        sourceInformation(composer, "CC(remember):Ricevimento.kt#9igjgp")
        val invalidLotto = (changedRiga and 0x70 xor 0x30) > 32 && composer.changed(riga) || (changedRiga and 0x30) == 32
        var lottoValue = composer.rememberedValue()
        if (invalidLotto || lottoValue === Composer.Empty) {
            // Bound to lotti, which feeds the lotto field.
            lottoValue = ScriviCampoRiga(lotti, riga)
            composer.updateRememberedValue(lottoValue)
        }
        @Suppress("UNCHECKED_CAST")
        val onLottoChange = lottoValue as (String) -> Unit
        composer.endReplaceGroup()

        val scadenza = scadenze[riga.rigaId].orEmpty()
        composer.startReplaceGroup(1320201262)
        sourceInformation(composer, "CC(remember):Ricevimento.kt#9igjgp")
        val invalidScadenza = (changedRiga and 0x70 xor 0x30) > 32 && composer.changed(riga) || (changedRiga and 0x30) == 32
        var scadenzaValue = composer.rememberedValue()
        if (invalidScadenza || scadenzaValue === Composer.Empty) {
            // Bound to scadenze, which feeds the scadenza field.
            scadenzaValue = ScriviCampoRiga(scadenze, riga)
            composer.updateRememberedValue(scadenzaValue)
        }
        @Suppress("UNCHECKED_CAST")
        val onScadenzaChange = scadenzaValue as (String) -> Unit
        composer.endReplaceGroup()

        val cartoniRiga = cartoni[riga.rigaId].orEmpty()
        composer.startReplaceGroup(1320205613)
        sourceInformation(composer, "CC(remember):Ricevimento.kt#9igjgp")
        val invalidCartoni = (changedRiga and 0x70 xor 0x30) > 32 && composer.changed(riga) || (changedRiga and 0x30) == 32
        var cartoniValue = composer.rememberedValue()
        if (invalidCartoni || cartoniValue === Composer.Empty) {
            // Bound to cartoni, which feeds the cartoni field.
            cartoniValue = ScriviCampoRiga(cartoni, riga)
            composer.updateRememberedValue(cartoniValue)
        }
        @Suppress("UNCHECKED_CAST")
        val onCartoniChange = cartoniValue as (String) -> Unit
        composer.endReplaceGroup()

        composer.startReplaceGroup(1320208101)
        sourceInformation(composer, "CC(remember):Ricevimento.kt#9igjgp")
        val invalidRicevi = (changedRiga and 0x70 xor 0x30) > 32 && composer.changed(riga) || (changedRiga and 0x30) == 32
        var riceviValue = composer.rememberedValue()
        if (invalidRicevi || riceviValue === Composer.Empty) {
            // Gets arrivate and apertaIdState in addition to the row, so it works on shared state
            // rather than on a copy.
            riceviValue = ToccoRigaDaRicevere(
                riga,
                arrivate,
                apertaIdState
            )
            composer.updateRememberedValue(riceviValue)
        }
        @Suppress("UNCHECKED_CAST")
        val onRicevi = riceviValue as () -> Unit
        composer.endReplaceGroup()

        // Each field shows the current map entry for riga.rigaId, or an empty string when there is
        // no entry.
        @Suppress("UNCHECKED_CAST")
        (@Composable {
        // The texts and espansa were read in this composition; a later map change shows up only
        // after recomposition.
        RigaArrivata(
            r = riga,
            espansa = espansa,
            arrivata = arrivata,
            onArrivataChange = onArrivataChange,
            lotto = lotto,
            onLottoChange = onLottoChange,
            scadenza = scadenza,
            onScadenzaChange = onScadenzaChange,
            cartoni = cartoniRiga,
            onCartoniChange = onCartoniChange,
            onRicevi = onRicevi,
        )
        } as (Composer, Int) -> Unit)(composer, 0)
        // Closes the group opened before riga was read. Each startReplaceGroup above already has
        // its matching end.
        composer.endReplaceGroup()
        // Ends the trace only when one is running, matching the start above.
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
