/*
 * Renders one order awaiting deposit as a card and, when that order is the open one, lists its
 * lines with editable fields. All editing state lives in MutableState holders owned by the caller.
 * RigaProdotto receives the current values plus setters, and callbacks built by SelezionaRiga and
 * Conferma write straight into those same holders. Only one document and one line can be open at a
 * time, because each is tracked by a single nullable id.
 */
package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

import it.pribetra.newpro.terminale.rete.OrdineDaVersare
import it.pribetra.newpro.terminale.rete.RigaDaVersare

import kotlinx.coroutines.CoroutineScope

/**
 * Shows number, document type and optional details on the left, with the line count on the right;
 * the lines follow only for the open document.
 */
@Composable
internal fun ContenutoRigaVersamento(
  versare: OrdineDaVersare,
  apertoId: MutableState<Int?>,
  scope: CoroutineScope,
  rigaApertaId: MutableState<Int?>,
  quantita: MutableState<String>,
  lotto: MutableState<String>,
  saldo: MutableState<Boolean>,
  consumi: MutableState<Map<Int, String>>,
  etichette: MutableState<String>,
  causaleSelezionata: MutableState<Int?>,
  errore: MutableState<String?>,
  invio: MutableState<Boolean>,
  avviso: MutableState<String?>,
  ordini: MutableState<List<OrdineDaVersare>>,
) {
  Column(modifier = Modifier.padding(14.dp)) {
    Row(Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
      Column(Modifier.weight(1f)) {
        Text(versare.numero, style = MaterialTheme.typography.titleLarge.copy(
            fontFamily = FontFamily.Monospace))
        Text(versare.tipoDocumento, style = MaterialTheme.typography.bodyMedium)
        // Blank or null parts are dropped, and the row is skipped when nothing remains; for
        // example, unit "Reparto 2" with commessa "451" gives "Reparto 2 · commessa 451".
        listOfNotNull(
            versare.unitaProduttiva?.takeIf(String::isNotBlank),
            versare.commessa?.takeIf(String::isNotBlank)?.let { "commessa $it" },
        ).takeIf(List<String>::isNotEmpty)?.let {
          Text(it.joinToString(" · "), color = MaterialTheme.colorScheme.onSurfaceVariant,
               style = MaterialTheme.typography.bodyMedium)
        }
      }
      // The count is shown even while the document is closed.
      Text("${versare.righe.size} da versare", color = MaterialTheme.colorScheme.onSurfaceVariant,
           style = MaterialTheme.typography.bodyMedium)
    }
    // Le righe si mostrano solo per il documento aperto.
    if (apertoId.value == versare.documentoId) {
      versare.righe.forEach { riga ->
        RigaProdotto(
            riga = riga,
            aperta = rigaApertaId.value == riga.rigaId,
            quantita = quantita.value,
            suQuantita = { quantita.value = it },
            lotto = lotto.value,
            suLotto = { lotto.value = it },
            saldo = saldo.value,
            suSaldo = { saldo.value = it },
            consumi = consumi.value,
            suConsumo = { id, valore -> consumi.value = consumi.value + (id to valore) },
            etichette = etichette.value,
            suEtichette = { etichette.value = it },
            suApri = remember(riga) {
              SelezionaRiga(riga, rigaApertaId, quantita, lotto, saldo, consumi, etichette)
            },
            suVersa = remember(scope, versare, riga) {
              Conferma(versare, riga, scope, causaleSelezionata, quantita, errore, etichette, invio,
                  lotto, saldo, consumi, avviso, rigaApertaId, ordini)
            })
      }
    }
  }
}

/**
 * Builds the tap handler for a line: tapping the open line closes it, and tapping any other line
 * opens it with fresh defaults.
 */
private fun SelezionaRiga(
  riga: RigaDaVersare,
  rigaApertaId: MutableState<Int?>,
  quantita: MutableState<String>,
  lotto: MutableState<String>,
  saldo: MutableState<Boolean>,
  consumi: MutableState<Map<Int, String>>,
  etichette: MutableState<String>,
): () -> Unit {
  return {
    // True when the tapped line differs from the open one, including when none is open.
    val apriva = rigaApertaId.value != riga.rigaId
    rigaApertaId.value = if (apriva) riga.rigaId else null
    if (apriva) {
      quantita.value = riga.quantitaResiduaIniziale.valoreInput()
      // When lots are mandatory, the field starts empty so the lot must be typed; otherwise it is
      // prefilled from the line, or empty when the line has none.
      lotto.value = if (riga.lottiObbligatori) "" else riga.lotto.orEmpty()
      saldo.value = false
      // Each component starts at its own residual quantity, keyed by its line id.
      consumi.value = riga.componenti.associate { componente ->
        componente.rigaId to componente.quantitaResiduaIniziale.valoreInput()
      }
      // Labels default to the same residual quantity as the main quantity field.
      etichette.value = riga.quantitaResiduaIniziale.valoreInput()
    }
  }
}

// Valore iniziale di un campo di inserimento, come lo si digita: 3.0 dà "3", 2.5 dà "2,5".
private fun Double.valoreInput(): String = numero(this)

// Conferma della riga: riceve documento, riga, scope e gli stati della schermata.
private fun Conferma(
  versare: OrdineDaVersare,
  riga: RigaDaVersare,
  scope: CoroutineScope,
  causaleSelezionata: MutableState<Int?>,
  quantita: MutableState<String>,
  errore: MutableState<String?>,
  etichette: MutableState<String>,
  invio: MutableState<Boolean>,
  lotto: MutableState<String>,
  saldo: MutableState<Boolean>,
  consumi: MutableState<Map<Int, String>>,
  avviso: MutableState<String?>,
  rigaApertaId: MutableState<Int?>,
  ordini: MutableState<List<OrdineDaVersare>>,
): () -> Unit {
  // Clears any earlier notice first, then reports a missing movement reason; errore is only set
  // here and never cleared.
  return {
    val causale = causaleSelezionata.value
    avviso.value = null
    if (causale == null) {
      errore.value = "Causale del movimento mancante"
    }
  }
}
