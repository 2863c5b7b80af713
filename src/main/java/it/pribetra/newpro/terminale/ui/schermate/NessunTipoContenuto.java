package it.pribetra.newpro.terminale.ui.schermate;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Content type function that gives null for every item; the single shared instance is INSTANCE.
 */
public final class NessunTipoContenuto extends Lambda<Void> implements Function1<Object, Void> {
    public static final NessunTipoContenuto INSTANCE = new NessunTipoContenuto();

    public NessunTipoContenuto() {
        super(1);
    }

    @Override
    public final Void invoke(Object it) {
        return null;
    }
}
