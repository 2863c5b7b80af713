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

/**
 * Draws one order row. The item at each index must be a RigaDaRicevere. Field values live in the
 * shared maps, keyed by rigaId.
 */
class RigaItemContent(
    private val items: List<Any?>,
    private val arrivate: SnapshotStateMap<Int, String>,
    private val lotti: SnapshotStateMap<Int, String>,
    private val scadenze: SnapshotStateMap<Int, String>,
    private val cartoni: SnapshotStateMap<Int, String>,
    private val apertaIdState: MutableState<Int?>,
) : (androidx.compose.foundation.lazy.LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        p1: LazyItemScope,
        p2: Int,
        p3: Composer,
        p4: Int
    ) {
        var p4 = p4
        sourceInformation(p3, "C152@7074L22:LazyDsl.kt#428nma")
        if (p4 and 0x6 == 0) {
            p4 = p4 or if (p3.changed(p1)) 0x4 else 0x2
        }
        if (p4 and 0x30 == 0x0) {
            p4 = p4 or if (p3.changed(p2)) 0x20 else 0x10
        }
        // The row is skipped only when both scope and index are reported unchanged and the
        // composer allows skipping.
        if (p4 and 0x93 == 0x92 && p3.skipping) {
            p3.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -632812321,
                p4,
                -1,
                "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)"
            )
        }
        val changed1 = p4 and 0xe
        val rr = items[p2] as RigaDaRicevere
        p3.startReplaceGroup(-2023882157)
        sourceInformation(
            p3,
            "C*317@14475L27,319@14605L24,321@14741L27,323@14877L26,324@14942L434,313@14254L1149:Ricevimento.kt#vgcj6z"
        )
        // apertaIdState holds a single id, so at most one row is expanded. A null value expands
        // none.
        val espansa = apertaIdState.value == rr.rigaId
        // A row with no entry yet shows an empty field.
        val aperta = arrivate[rr.rigaId].orEmpty()

        // Each callback is cached in the composition and recreated only when the row changes
        p3.startReplaceGroup(1320192750)
        sourceInformation(p3, "CC(remember):Ricevimento.kt#9igjgp")
        // changed1 is p4 masked with 0xe, so (changed1 and 0x70 xor 0x30) is always 48 and
        // (changed1 and 0x30) is always 0. Only p3.changed(rr) triggers a rebuild. The same holds
        // for the four checks below.
        val invalid = (changed1 and 0x70 xor 0x30) > 32 && p3.changed(rr) || (changed1 and 0x30) == 32
        var arrivataValue = p3.rememberedValue()
        // Composer.Empty means no callback has been stored yet, as on first composition.
        if (invalid || arrivataValue === Composer.Empty) {
            arrivataValue = RicevimentoSchermataRicevimento3_3_1_4_2_1_1(arrivate, rr)
            p3.updateRememberedValue(arrivataValue)
        }
        @Suppress("UNCHECKED_CAST")
        val onArrivataChange = arrivataValue as (String) -> Unit
        p3.endReplaceGroup()

        val lotto = lotti[rr.rigaId].orEmpty()
        p3.startReplaceGroup(1320196907)
        sourceInformation(p3, "CC(remember):Ricevimento.kt#9igjgp")
        val invalid1 = (changed1 and 0x70 xor 0x30) > 32 && p3.changed(rr) || (changed1 and 0x30) == 32
        var lottoValue = p3.rememberedValue()
        if (invalid1 || lottoValue === Composer.Empty) {
            lottoValue = RicevimentoSchermataRicevimento3_3_1_4_2_2_1(lotti, rr)
            p3.updateRememberedValue(lottoValue)
        }
        @Suppress("UNCHECKED_CAST")
        val onLottoChange = lottoValue as (String) -> Unit
        p3.endReplaceGroup()

        val scadenza = scadenze[rr.rigaId].orEmpty()
        p3.startReplaceGroup(1320201262)
        sourceInformation(p3, "CC(remember):Ricevimento.kt#9igjgp")
        val invalid2 = (changed1 and 0x70 xor 0x30) > 32 && p3.changed(rr) || (changed1 and 0x30) == 32
        var scadenzaValue = p3.rememberedValue()
        if (invalid2 || scadenzaValue === Composer.Empty) {
            scadenzaValue = RicevimentoSchermataRicevimento3_3_1_4_2_3_1(scadenze, rr)
            p3.updateRememberedValue(scadenzaValue)
        }
        @Suppress("UNCHECKED_CAST")
        val onScadenzaChange = scadenzaValue as (String) -> Unit
        p3.endReplaceGroup()

        val cartoniRiga = cartoni[rr.rigaId].orEmpty()
        p3.startReplaceGroup(1320205613)
        sourceInformation(p3, "CC(remember):Ricevimento.kt#9igjgp")
        val invalid3 = (changed1 and 0x70 xor 0x30) > 32 && p3.changed(rr) || (changed1 and 0x30) == 32
        var cartoniValue = p3.rememberedValue()
        if (invalid3 || cartoniValue === Composer.Empty) {
            cartoniValue = RicevimentoSchermataRicevimento3_3_1_4_2_4_1(cartoni, rr)
            p3.updateRememberedValue(cartoniValue)
        }
        @Suppress("UNCHECKED_CAST")
        val onCartoniChange = cartoniValue as (String) -> Unit
        p3.endReplaceGroup()

        p3.startReplaceGroup(1320208101)
        sourceInformation(p3, "CC(remember):Ricevimento.kt#9igjgp")
        val invalid4 = (changed1 and 0x70 xor 0x30) > 32 && p3.changed(rr) || (changed1 and 0x30) == 32
        var riceviValue = p3.rememberedValue()
        // This callback is built from the row together with arrivate and apertaIdState, unlike the
        // field callbacks, which each take one map.
        if (invalid4 || riceviValue === Composer.Empty) {
            riceviValue = RicevimentoSchermataRicevimento3_3_1_4_2_5_1(
                rr,
                arrivate,
                apertaIdState
            )
            p3.updateRememberedValue(riceviValue)
        }
        @Suppress("UNCHECKED_CAST")
        val onRicevi = riceviValue as () -> Unit
        p3.endReplaceGroup()

        // Each field shows the current map entry for rr.rigaId, or an empty string when there is
        // no entry.
        @Suppress("UNCHECKED_CAST")
        (@Composable {
        RigaArrivata(
            r = rr,
            espansa = espansa,
            arrivata = aperta,
            onArrivataChange = onArrivataChange,
            lotto = lotto,
            onLottoChange = onLottoChange,
            scadenza = scadenza,
            onScadenzaChange = onScadenzaChange,
            cartoni = cartoniRiga,
            onCartoniChange = onCartoniChange,
            onRicevi = onRicevi,
        )
        } as (Composer, Int) -> Unit)(p3, 0)
        // Closes the group opened before rr was read. Each startReplaceGroup above already has its
        // matching end.
        p3.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
