/*
 * Draws one entry of a lazy list of ConteggioInLista by taking the count at the given index and
 * passing it to CardStato. It first picks a StatoLavoro from the count's figures, then remembers a
 * ToccoConteggio built from suApri and the count as the card's click, and supplies the card
 * content through ContenutoSchedaConteggio. Recomposition is skipped when neither the item scope
 * nor the index has changed.
 */
package it.pribetra.newpro.terminale.ui.schermate;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import it.pribetra.newpro.terminale.rete.ConteggioInLista;
import it.pribetra.newpro.terminale.ui.ComponentiKt;
import it.pribetra.newpro.terminale.ui.StatoLavoro;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Lambda;

public final class SchedaConteggio extends Lambda<Unit> implements Function4<LazyItemScope, Integer, Composer, Integer, Unit> {
    final List<ConteggioInLista> items;
    final Function1 suApri;

    public SchedaConteggio(List items, Function1 suApri) {
        super(4);
        this.items = items;
        this.suApri = suApri;
    }

    @Override
    public Unit invoke(LazyItemScope itemScope, Integer index, Composer composer, Integer changed) {
        invoke(itemScope, index.intValue(), composer, changed.intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(LazyItemScope itemScope, int index, Composer composer, int changed) {
        ComposerKt.sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma");
        int dirty = changed;
        if ((changed & 6) == 0) {
            dirty |= composer.changed(itemScope) ? 4 : 2;
        }
        if ((changed & 48) == 0) {
            dirty |= composer.changed(index) ? 32 : 16;
        }
        if ((dirty & 147) == 146 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)");
        }
        // The count is looked up by index, so the index must fall within items.
        ConteggioInLista conteggio = this.items.get(index);
        // Only the bits of dirty inside 14 are kept here, which is why the masks on the click
        // check below reduce as they do.
        int changedConteggio = dirty & 14;
        composer.startReplaceGroup(488324386);
        ComposerKt.sourceInformation(composer, "C*206@9292L16,206@9310L1663,206@9275L1698:Inventario.kt#vgcj6z");
        StatoLavoro stato;
        // Differences take priority over progress. For example, differenze 2 gives Attenzione even
        // when every row is counted. With differenze 0, contate 5 and righe 10, the state comes
        // from statoDaAvanzamento(5, 10). Zero or negative differenze never yield Attenzione here.
        if (conteggio.getDifferenze() > 0) {
            stato = StatoLavoro.Attenzione;
        } else {
            stato = ComponentiKt.statoDaAvanzamento(conteggio.getContate(), conteggio.getRighe());
        }
        // Il click viene ricreato solo se cambiano suApri o il conteggio
        composer.startReplaceGroup(1678323370);
        ComposerKt.sourceInformation(composer, "CC(remember):Inventario.kt#9igjgp");
        boolean changedSuApri = composer.changed(this.suApri);
        // Because changedConteggio has no bits outside 14, changedConteggio & 112 is 0, so 0 ^ 48
        // = 48 > 32 holds and composer.changed(conteggio) decides. The test (changedConteggio &
        // 48) == 32 is then always false.
        boolean invalid = ((changedConteggio & 112 ^ 48) > 32 && composer.changed(conteggio) || (changedConteggio & 48) == 32)
                | changedSuApri;
        Object remembered = composer.rememberedValue();
        if (invalid || remembered == Composer.Companion.getEmpty()) {
            remembered = new ToccoConteggio(this.suApri, conteggio);
            composer.updateRememberedValue(remembered);
        }
        composer.endReplaceGroup();
        // CardStato receives the state chosen above, the remembered click and a content lambda
        // kept under a fixed key, so the same ToccoConteggio is reused until suApri or the count
        // changes.
        ComponentiKt.CardStato(stato, (Function0) remembered, (Function2) ComposableLambdaKt.rememberComposableLambda(-654710085, true, new ContenutoSchedaConteggio(conteggio), composer, 54), composer, 384, 0);
        composer.endReplaceGroup();
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
