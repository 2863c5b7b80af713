package it.pribetra.newpro.terminale.dati

/** Esito di una chiamata: riuscita e portatrice del valore, oppure con un
 *  messaggio gia' pronto per l'operatore. */
sealed class Esito<out T> {
    data class Ok<T>(val valore: T) : Esito<T>()
    /**
     * rete defaults to false, and the errors built here never set it.
     */
    data class Errore(val messaggio: String, val rete: Boolean = false) : Esito<Nothing>()
}
