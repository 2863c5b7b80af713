package it.pribetra.newpro.terminale.dati

/**
 * Come il lettore consegna i codici al terminale.
 */
enum class ModoLettore {
    /** Il lettore si comporta da tastiera. */
    TASTIERA,

    /** Il codice arriva in un messaggio di trasmissione. */
    MESSAGGIO,

    /** Il codice arriva dagli appunti. */
    APPUNTI,
}
