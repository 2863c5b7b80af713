package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.runtime.MutableState
import it.pribetra.newpro.terminale.dati.StatoApp
import it.pribetra.newpro.terminale.rete.ClientHttp
import it.pribetra.newpro.terminale.rete.CodaPrelievo
import retrofit2.Response

/** Chiama la coda di prelievo con i filtri correnti (vista e "solo mio"). */
internal suspend fun caricaCodaPrelievo(
    vista: MutableState<String>,
    soloMio: MutableState<Boolean>,
): Response<CodaPrelievo> =
    ClientHttp.api().codaPrelievo(
        vista = vista.value,
        terminaleId = if (soloMio.value) StatoApp.terminaleId else null,
    )
