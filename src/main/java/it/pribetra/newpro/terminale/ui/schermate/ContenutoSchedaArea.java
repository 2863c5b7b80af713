/*
 * Supplies the body of an area's card as a three-argument function. When invoked with the card's
 * column scope, a composer and a changed value, it draws AreaRiga for the area it holds.
 */
package it.pribetra.newpro.terminale.ui.schermate;

import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.runtime.Composer;

import it.pribetra.newpro.terminale.rete.AreaInventario;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

/**
 * Contenuto della scheda di un'area (vedi SchedaArea): la riga dell'area.
 */
public final class ContenutoSchedaArea extends Lambda<Unit> implements Function3<ColumnScope, Composer, Integer, Unit> {
    final AreaInventario area;

    public ContenutoSchedaArea(AreaInventario area) {
        super(3);
        this.area = area;
    }

    @Override
    public Unit invoke(ColumnScope card, Composer composer, Integer changed) {
        // The column scope is unused, and 0 is passed instead of the incoming changed value.
        InventarioKt.AreaRiga(this.area, composer, 0);
        return Unit.INSTANCE;
    }
}
