/*
 * Sends the rettifica request for one count, passing the current value of mancantiAZero, with
 * occupato held true for the length of the call. On success it sets avviso from the returned
 * number and row count, clears the preview and calls carica to reload the detail. On failure only
 * errore is set.
 */
package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.runtime.MutableState

import it.pribetra.newpro.terminale.dati.Esito
import it.pribetra.newpro.terminale.dati.chiamaApi
import it.pribetra.newpro.terminale.rete.AnteprimaRettifica
import it.pribetra.newpro.terminale.rete.ClientHttp
import it.pribetra.newpro.terminale.rete.DettaglioConteggio
import it.pribetra.newpro.terminale.rete.RettificaReq

import kotlinx.coroutines.CoroutineScope

internal suspend fun eseguiRettifica(occupato: MutableState<Boolean>, conteggioId: Int, mancantiAZero: MutableState<Boolean>, avviso: MutableState<String?>, anteprima: MutableState<AnteprimaRettifica?>, ambito: CoroutineScope, dettaglio: MutableState<DettaglioConteggio?>, errore: MutableState<String?>) {
    occupato.value = true
    val esito = chiamaApi { ClientHttp.api().rettifica(conteggioId, RettificaReq(mancantiAZero.value)) }
    // occupato is cleared before branching so both outcomes drop it; carica then handles the busy
    // state of the reload itself.
    occupato.value = false
    when (esito) {
        // On success the preview is cleared and the count is reloaded.
        is Esito.Ok -> { avviso.value = "Rettifica ${esito.valore.numero ?: ""} con ${esito.valore.righe} righe."; anteprima.value = null; carica(ambito, occupato, conteggioId, dettaglio, errore) }
        is Esito.Errore -> errore.value = esito.messaggio
    }
}
