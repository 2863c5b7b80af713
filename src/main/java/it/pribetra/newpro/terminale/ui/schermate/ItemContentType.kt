/*
 * Turns a per-parcel content-type function into a lookup by list index.
 */
package it.pribetra.newpro.terminale.ui.schermate

import it.pribetra.newpro.terminale.rete.ColloDaCaricare

class ItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<ColloDaCaricare>,
) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? = contentType.invoke(items[idx])
}
