package it.pribetra.newpro.terminale.ui.schermate;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Key function that gives null for every item; the single shared instance is INSTANCE.
 */
public final class ItemsDefaultKey1 extends Lambda<Void> implements Function1<Object, Void> {
    public static final ItemsDefaultKey1 INSTANCE = new ItemsDefaultKey1();

    public ItemsDefaultKey1() {
        super(1);
    }

    @Override
    public final Void invoke(Object it) {
        return null;
    }
}
