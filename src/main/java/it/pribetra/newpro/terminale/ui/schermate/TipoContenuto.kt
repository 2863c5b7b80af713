/*
 * Gives the content type for an index by applying contentType to that item.
 */
package it.pribetra.newpro.terminale.ui.schermate

class TipoContenuto<R: Any?>(private val contentType: (R) -> Any?, val items: List<R>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }

}
