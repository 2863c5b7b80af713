package it.pribetra.newpro.terminale.ui.schermate;

import it.pribetra.newpro.terminale.rete.AreaInventario;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Turns an index into a content type by looking up the area at position i and passing it to
 * contentType.
 */
public final class TipoContenutoAree extends Lambda<Object> implements Function1<Integer, Object> {
    final Function1<Object, Object> contentType;
    final List<AreaInventario> items;

    public TipoContenutoAree(Function1 contentType, List items) {
        super(1);
        this.contentType = contentType;
        this.items = items;
    }

    @Override
    public Object invoke(Integer index) {
        return invoke(index.intValue());
    }

    public final Object invoke(int i) {
        // An index outside items throws from List.get.
        return this.contentType.invoke(this.items.get(i));
    }
}
