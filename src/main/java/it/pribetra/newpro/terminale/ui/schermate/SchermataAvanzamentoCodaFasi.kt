/*
 * Asks the API for the phase queue, reading the search text and the late-only filter when called,
 * so the latest values are used.
 */
package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.runtime.MutableState
import it.pribetra.newpro.terminale.rete.ClientHttp
import it.pribetra.newpro.terminale.rete.CodaFasi
import retrofit2.Response

internal class SchermataAvanzamentoCodaFasi(
    private val cerca: MutableState<String?>,
    private val soloRitardo: MutableState<Boolean>,
) {
    suspend operator fun invoke(): Response<CodaFasi> =
        ClientHttp.api().codaFasi(cerca = cerca.value, soloInRitardo = soloRitardo.value)
}
