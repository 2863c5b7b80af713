package it.pribetra.newpro.terminale.ui

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import it.pribetra.newpro.terminale.lettore.Lettore

/**
 * Quando il [CampoLettura] viene abbandonato: smette di ascoltare il lettore,
 * spegne la digitazione manuale e ferma il lettore.
 */
internal class CampoLetturaDisposeEffect(
    private val contesto: Context
) : DisposableEffectResult {

    override fun dispose() {
        Lettore.smettiDiAscoltare()
        // Lettore is shared state, so manual typing would otherwise stay switched on for later
        // screens.
        Lettore.digitazioneManuale = false
        Lettore.fermati(contesto)
    }
}
