package it.pribetra.newpro.terminale.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountTree
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.ConfirmationNumber
import androidx.compose.material.icons.filled.Construction
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.MoveToInbox
import androidx.compose.material.icons.filled.PrecisionManufacturing
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.Timer
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Il simbolo di ogni funzione, riconosciuta dal suo `codice`.
 *
 * Le funzioni che non ne hanno uno restano senza simbolo (null).
 */
fun iconaFunzione(codice: String): ImageVector? = when (codice) {
    "prelievo" -> Icons.Filled.Inventory2
    "prelievo-materiali" -> Icons.Filled.Construction
    "ricevimento" -> Icons.Filled.MoveToInbox
    "movimentazione" -> Icons.Filled.SwapHoriz
    "disponibilita" -> Icons.Filled.Search
    "inventario" -> Icons.Filled.Checklist
    "carico-mezzo" -> Icons.Filled.LocalShipping
    "matricole" -> Icons.Filled.ConfirmationNumber
    "rintracciabilita" -> Icons.Filled.AccountTree
    "avanzamento" -> Icons.Filled.Timer
    "versamento" -> Icons.Filled.PrecisionManufacturing
    else -> null
}
