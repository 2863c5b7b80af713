/*
 * Shows the DocumentoInCoda at a given index as a RigaDocumento that opens through suApri.
 */
package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import it.pribetra.newpro.terminale.rete.DocumentoInCoda

@Composable
private fun LazyItemScope.PrelievoElemento(
    elementi: List<Any?>,
    indice: Int,
    suApri: (Int) -> Unit,
) {
    val d = elementi[indice] as DocumentoInCoda
    // Rebuilt only when suApri or d changes.
    val apri = remember(suApri, d) { PrelievoApertura(suApri, d) }
    RigaDocumento(d, apri)
}
