/*
 * Stores the arguments of one RigaProdotto call and replays that call when invoked with a Composer
 * and change mask, so it can serve as a restart lambda during recomposition.
 */
package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import it.pribetra.newpro.terminale.rete.RigaDaVersare

// Richiama schermataVersamentoContent con gli argomenti catturati.
class VersamentoRicomposizione(
    val riga: RigaDaVersare,
    val aperta: Boolean,
    val quantita: String,
    val onQuantita: (String) -> Unit,
    val lotto: String,
    val onLotto: (String) -> Unit,
    val saldo: Boolean,
    val onSaldo: (Boolean) -> Unit,
    val consumi: Map<Int, String>,
    val onConsumo: (Int, String) -> Unit,
    val etichette: String,
    val onEtichette: (String) -> Unit,
    val onApri: () -> Unit,
    val onRegistra: () -> Unit,
    val changed: Int,
    val default: Int
) : (Composer, Int) -> Any? {
    override fun invoke(composer: Composer, changedComposer: Int): Any? {
        // The composable lambda is cast to the (Composer, Int) form that Compose lambdas take at
        // runtime, so it can be called directly with the given composer and mask.
        @Suppress("UNCHECKED_CAST")
        return (@Composable { RigaProdotto(riga, aperta, quantita, onQuantita, lotto, onLotto, saldo, onSaldo, consumi, onConsumo, etichette, onEtichette, onApri, onRegistra) } as (Composer, Int) -> Unit)(composer, changedComposer)
    }
}
