/*
 * Draws one entry of a lazy list of AreaInventario by taking the area at the given index from
 * items and showing it as a full-width rounded Card filled by ContenutoSchedaArea. The card is
 * clickable only when the area is not bloccata. Its click is a ToccoArea built from the coroutine
 * scope, suApri, esercizio and the occupato, errore, vista, conteggi and aree states, so the
 * handler works on the same state objects the screen holds. Recomposition is skipped when neither
 * the item scope nor the index has changed.
 */
package it.pribetra.newpro.terminale.ui.schermate;

import androidx.compose.foundation.ClickableKt;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.foundation.shape.RoundedCornerShapeKt;
import androidx.compose.material3.CardKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Shape;
import androidx.compose.ui.unit.Dp;

import it.pribetra.newpro.terminale.rete.AreaInventario;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Lambda;

import kotlinx.coroutines.CoroutineScope;

public final class SchedaArea extends Lambda<Unit> implements Function4<LazyItemScope, Integer, Composer, Integer, Unit> {
    final CoroutineScope ambito;
    final MutableState conteggi;
    final MutableState errore;
    final String esercizio;
    final List<AreaInventario> items;
    final MutableState occupato;
    final Function1 suApri;
    final MutableState vista;
    final MutableState aree;

    /**
     * Arguments are positional and several share the raw MutableState type, so swapping two of
     * them still compiles but hands the wrong state to ToccoArea.
     */
    public SchedaArea(List items, CoroutineScope ambito, Function1 suApri, MutableState occupato, MutableState errore, String esercizio, MutableState vista, MutableState conteggi, MutableState aree) {
        super(4);
        this.items = items;
        this.ambito = ambito;
        this.suApri = suApri;
        this.occupato = occupato;
        this.errore = errore;
        this.esercizio = esercizio;
        this.vista = vista;
        this.conteggi = conteggi;
        this.aree = aree;
    }

    @Override
    public Unit invoke(LazyItemScope itemScope, Integer index, Composer composer, Integer changed) {
        invoke(itemScope, index.intValue(), composer, changed.intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(LazyItemScope itemScope, int index, Composer composer, int changed) {
        ComposerKt.sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma");
        // When the caller's changed flags do not already settle whether itemScope or index
        // changed, the composer is asked and the answer is OR-ed into dirty.
        int dirty = changed;
        if ((changed & 6) == 0) {
            dirty |= composer.changed(itemScope) ? 4 : 2;
        }
        if ((changed & 48) == 0) {
            dirty |= composer.changed(index) ? 32 : 16;
        }
        // The body runs unless dirty marks both inputs as unchanged while the composer is
        // skipping; in that case the group is skipped and the card drawn earlier stays.
        if ((dirty & 147) != 146 || !composer.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)");
            }
            // The area is looked up by index, so the index must fall within items.
            AreaInventario area = this.items.get(index);
            composer.startReplaceGroup(486673822);
            ComposerKt.sourceInformation(composer, "C*171@7598L11,173@7692L939,170@7500L1131:Inventario.kt#vgcj6z");
            Modifier modifier = SizeKt.fillMaxWidth(Modifier.Companion, 1.0F);
            boolean abilitata = !area.getBloccata();
            // Il click viene ricreato solo se cambiano ambito, suApri o area
            composer.startReplaceGroup(1678269157);
            ComposerKt.sourceInformation(composer, "CC(remember):Inventario.kt#9igjgp");
            // Only these three are checked, so a remembered ToccoArea keeps the occupato, errore,
            // esercizio, vista, conteggi and aree it was built with, even if a later SchedaArea
            // passes different ones.
            boolean invalid = composer.changedInstance(this.ambito) | composer.changed(this.suApri)
                    | composer.changedInstance(area);
            Object click = composer.rememberedValue();
            // getEmpty marks a slot where nothing is stored yet, so the first composition always
            // builds the handler.
            if (invalid || click == Composer.Companion.getEmpty()) {
                click = new ToccoArea(area, this.ambito, this.occupato, this.errore, this.esercizio, this.suApri, this.vista, this.conteggi, this.aree);
                composer.updateRememberedValue(click);
            }
            composer.endReplaceGroup();
            // The content lambda is remembered under a fixed key, so the ContenutoSchedaArea block
            // for this area is kept across recompositions instead of being rebuilt each time.
            CardKt.Card(InventarioKt.cliccabile(modifier, abilitata, (Function0) click), InventarioKt.formaArrotondata(12), null, null, null, (Function3) ComposableLambdaKt.rememberComposableLambda(510112411, true, new ContenutoSchedaArea(area), composer, 54), composer, 196608, 28);
            // This closes the group opened after the area lookup, and every start must be matched
            // by an end in the same pass.
            composer.endReplaceGroup();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
            return;
        }
        composer.skipToGroupEnd();
    }
}
