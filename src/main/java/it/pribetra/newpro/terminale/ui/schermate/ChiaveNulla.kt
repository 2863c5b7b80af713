package it.pribetra.newpro.terminale.ui.schermate

/** Tipo di contenuto predefinito degli elementi: nessuno. */
internal val chiaveNulla: (Any?) -> Any? = { null }

// Tipo di contenuto predefinito degli elementi: sempre null.
object ChiaveNulla : Function1<Any?, Nothing?> {
    /**
     * Ignores its argument, so every item gets the same content type.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
