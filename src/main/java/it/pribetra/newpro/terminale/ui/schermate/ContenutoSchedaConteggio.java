/*
 * Supplies the body of a count's card as a two-argument function. When invoked with a composer and
 * a changed value, it draws InventarioRiga for the count it holds.
 */
package it.pribetra.newpro.terminale.ui.schermate;

import androidx.compose.runtime.Composer;

import it.pribetra.newpro.terminale.rete.ConteggioInLista;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Contenuto della scheda di un conteggio (vedi SchedaConteggio): la riga del conteggio.
 */
public final class ContenutoSchedaConteggio extends Lambda<Unit> implements Function2<Composer, Integer, Unit> {
    final ConteggioInLista conteggio;

    public ContenutoSchedaConteggio(ConteggioInLista conteggio) {
        super(2);
        this.conteggio = conteggio;
    }

    @Override
    public Unit invoke(Composer composer, Integer changed) {
        // The incoming changed value is not forwarded; 0 is passed instead.
        InventarioRigaKt.InventarioRiga(this.conteggio, composer, 0);
        return Unit.INSTANCE;
    }
}
