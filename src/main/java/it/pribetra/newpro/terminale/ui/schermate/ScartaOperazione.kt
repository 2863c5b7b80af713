package it.pribetra.newpro.terminale.ui.schermate

import it.pribetra.newpro.terminale.dati.CodaOffline

/** Scarta un'operazione dalla coda offline. */
internal suspend fun scartaOperazione(op: CodaOffline.Operazione) {
    // Only the operation's id is used; its other fields are ignored.
    CodaOffline.scarta(op.id)
}
