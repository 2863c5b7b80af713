package it.pribetra.newpro.terminale.ui.schermate;

import androidx.compose.runtime.Composer;

import it.pribetra.newpro.terminale.rete.ConteggioInLista;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Contenuto della scheda di un conteggio (vedi ItemsContent8): la riga del conteggio.
 */
public final class SchermataInventarioContent4 extends Lambda<Unit> implements Function2<Composer, Integer, Unit> {
    final ConteggioInLista $conteggio;

    public SchermataInventarioContent4(ConteggioInLista conteggio) {
        super(2);
        this.$conteggio = conteggio;
    }

    @Override
    public Unit invoke(Composer composer, Integer changed) {
        InventarioRigaKt.InventarioRiga(this.$conteggio, composer, 0);
        return Unit.INSTANCE;
    }
}
