package it.pribetra.newpro.terminale.ui.schermate

import it.pribetra.newpro.terminale.dati.CodaOffline

/** Svuota l'intera coda offline. */
internal suspend fun svuotaCoda() {
    // Removes every queued operation; scartaOperazione removes a single one.
    CodaOffline.svuota()
}
