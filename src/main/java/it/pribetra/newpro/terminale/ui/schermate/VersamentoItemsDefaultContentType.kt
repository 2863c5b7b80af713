package it.pribetra.newpro.terminale.ui.schermate

// Tipo di contenuto predefinito degli elementi: sempre null.
object VersamentoItemsDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        // Returns null for every item, whatever its value.
        return null
    }
}
