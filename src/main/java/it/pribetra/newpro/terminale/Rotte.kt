/*
 * Holds the navigation route patterns, whose {codice} and {id} placeholders are filled by the
 * builder functions below.
 */
package it.pribetra.newpro.terminale

/** Indirizzi della navigazione. I valori parametrici sono in forma {nome}. */
internal object Rotte {
    const val ACCESSO = "accesso"
    const val HOME = "home"
    const val FUNZIONE = "funzione/{codice}"
    const val BUONO = "buono/{id}"
    const val PRELIEVO = "prelievo/{id}"
    const val CONTEGGIO = "conteggio/{id}"
    const val IMPOSTAZIONI = "impostazioni"

    /**
     * Each builder's output matches its pattern: for example, buono(7) gives "buono/7" for BUONO.
     */
    fun funzione(codice: String) = "funzione/$codice"
    fun buono(id: Int) = "buono/$id"
    fun prelievoDoc(id: Int) = "prelievo/$id"
    fun conteggio(id: Int) = "conteggio/$id"
}
