package it.pribetra.newpro.terminale.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

/**
 * La collezione di una lettura: cancella il campo (pronto alla
 * prossima lettura) e passa il codice a chi ha chiamato [CampoLettura].
 */
internal class CampoLetturaCollector(
    private val suCodice: (String) -> Unit,
    private val testo: MutableState<String>
) : FlowCollector<String> {

    /**
     * The field is cleared before suCodice runs, so any text the callback writes into testo is
     * kept, not wiped.
     */
    override suspend fun emit(value: String) {
        testo.value = ""
        suCodice(value)
    }
}
