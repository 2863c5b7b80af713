package it.pribetra.newpro.terminale.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Testo chiaro sulle schede scure. */
val biancoSporco = Color(0xFFECEFF4)

/** Testo secondario sulle schede scure. */
val grigioTenue = Color(0xFFA0A8B6)

private val fondoScheda = Color(0xFF1D2026)

/** Scheda a fondo scuro, toccabile; il contenuto va in colonna. */
@Composable
fun SchedaScura(onClick: () -> Unit, contenuto: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = fondoScheda),
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            content = contenuto,
        )
    }
}

/** Riga di testo chiaro per le schede scure; occupa [almeno] righe. */
@Composable
fun Riga(testo: String, almeno: Int = 1) {
    Text(testo, color = biancoSporco, fontSize = 14.sp, minLines = almeno)
}
