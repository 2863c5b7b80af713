/*
 * Turns a per-parcel key function into an index-based key lookup.
 */
package it.pribetra.newpro.terminale.ui.schermate

import it.pribetra.newpro.terminale.rete.ColloDaCaricare

class ItemKey(
    private val key: (Any) -> Any,
    private val items: List<ColloDaCaricare>,
) : (Int) -> Any {
    override fun invoke(idx: Int): Any = key.invoke(items[idx])
}
