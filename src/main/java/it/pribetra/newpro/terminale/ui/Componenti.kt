/*
 * Shared Compose building blocks for the terminal screens, most of them stateless and drawn only
 * from their parameters. Several return before emitting any layout when their input is null, blank
 * or empty, so callers can place them unconditionally. CampoLettura connects the Lettore singleton
 * and the Archivio reader setting to a text field, and hands each code to one callback, whether it
 * comes from the reader's flow or from the keyboard's Done action. AvvisoCoda observes
 * CodaOffline's pending list and can trigger a resend. statoDaAvanzamento turns progress counts
 * into a StatoLavoro, whose colore() then tints CardStato.
 */
package it.pribetra.newpro.terminale.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Keyboard
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import it.pribetra.newpro.terminale.dati.Archivio
import it.pribetra.newpro.terminale.dati.CodaOffline
import it.pribetra.newpro.terminale.dati.ModoLettore
import it.pribetra.newpro.terminale.lettore.Lettore

/**
 * Intestazione delle schermate: fondo nel colore primario e titolo grande.
 */
@Composable
fun Intestazione(
    titolo: String,
    sottotitolo: String? = null,
    icona: ImageVector? = null,
    azione: (@Composable () -> Unit)? = null
) {
    Surface(color = MaterialTheme.colorScheme.primary) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (icona != null) {
                Icon(
                    imageVector = icona,
                    contentDescription = null,
                    tint = Color.White,
                    modifier = Modifier
                        .padding(end = 12.dp)
                        .size(28.dp)
                )
            }
            // The weight(1f) column takes all the width left over, which pushes the optional
            // azione slot to the far right edge of the header.
            Column(modifier = Modifier.weight(1f)) {
                Text(text = titolo, color = Color.White, style = MaterialTheme.typography.titleLarge)
                // A null or blank subtitle emits no Text at all, so the title stays vertically
                // centred instead of leaving an empty line below it.
                if (!sottotitolo.isNullOrBlank()) {
                    Text(text = sottotitolo, color = Color.White.copy(alpha = 0.85f),
                        style = MaterialTheme.typography.bodyMedium)
                }
            }
            azione?.invoke()
        }
    }
}

/** Avviso su fondo tinto del suo colore; non mostra nulla se il testo è vuoto. */
@Composable
fun Avviso(testo: String?, colore: Color = MaterialTheme.colorScheme.error) {
    // Returning before the Card means a null or blank message leaves no empty card and no vertical
    // padding in the layout.
    if (testo.isNullOrBlank()) return
    // The background is the same colour as the text at 12% alpha, so one colore parameter sets the
    // tone of the whole warning.
    Card(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        colors = CardDefaults.cardColors(containerColor = colore.copy(alpha = 0.12f)),
        shape = RoundedCornerShape(10.dp)
    ) {
        Text(text = testo, color = colore, style = MaterialTheme.typography.bodyLarge,
            modifier = Modifier.padding(14.dp))
    }
}

/** Spinner centrato mentre una schermata carica. */
@Composable
fun Caricamento(visibile: Boolean) {
    // When not visible nothing is emitted, so the padded Box takes no space.
    if (!visibile) return
    Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}

/**
 * Campo di lettura dei codici: riceve i codici dal lettore e consente la
 * digitazione manuale; alla conferma passa il codice ripulito a [suCodice].
 */
@Composable
fun CampoLettura(
    etichetta: String = "Leggi un codice",
    abilitato: Boolean = true,
    suCodice: (String) -> Unit
) {
    val contesto = LocalContext.current
    // The typed text survives recomposition but not leaving the composition; it is cleared after
    // every delivered code.
    var testo by remember { mutableStateOf("") }
    val fuoco = remember { FocusRequester() }
    val tastiera = LocalSoftwareKeyboardController.current
    val modo = Archivio.modoLettore

    // Keyed on the reader mode, so changing Archivio.modoLettore disposes the effect and runs it
    // again. Lettore.avvia is called only when the mode's value differs from TASTIERA's name. The
    // last expression must be the DisposableEffectResult returned by CampoLetturaDisposeEffect.
    DisposableEffect(modo) {
        Lettore.ascolta()
        if (Archivio.modoLettore != ModoLettore.TASTIERA.name) Lettore.avvia(contesto)
        CampoLetturaDisposeEffect(contesto)
    }

    // Il collector si riavvia quando cambia `abilitato`.
    LaunchedEffect(abilitato) {
        // While disabled the effect does nothing, and the earlier collection has already been
        // cancelled, so codes from the reader reach suCodice only while the field is enabled. Each
        // received code is passed on first, and then the field is cleared.
        if (abilitato) Lettore.codici.collect { codice ->
            suCodice(codice)
            testo = ""
        }
    }

    // On Done the typed text goes through Lettore.ripulisci, and the field is cleared before the
    // callback runs. A result that is blank after cleaning is dropped, so pressing Done on an
    // empty field calls nothing.
    OutlinedTextField(
        value = testo,
        onValueChange = { testo = it },
        enabled = abilitato,
        singleLine = true,
        textStyle = MaterialTheme.typography.titleMedium.copy(fontFamily = FontFamily.Monospace),
        label = { Text(etichetta) },
        leadingIcon = { Icon(Icons.Filled.QrCodeScanner, contentDescription = null) },
        trailingIcon = {
            IconButton(onClick = {
                // Digitazione manuale: avvisa il lettore, dà il fuoco al
                // campo e apre la tastiera.
                Lettore.digitazioneManuale = true
                runCatching { fuoco.requestFocus() }
                tastiera?.show()
            }) {
                // Opening the keyboard sets Lettore.digitazioneManuale to true. It is set back to
                // false only by the Done action below. runCatching swallows any exception from
                // requestFocus, so a tap can never crash the screen.
                Icon(Icons.Filled.Keyboard, contentDescription = "Scrivo io")
            }
        },
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = {
            val codice = Lettore.ripulisci(testo)
            testo = ""
            Lettore.digitazioneManuale = false
            tastiera?.hide()
            if (codice.isNotBlank()) suCodice(codice)
        }),
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = altezzaTocco)
            .focusRequester(fuoco)
    )
}

/**
 * Avviso della coda di invio.
 * Scompare da solo quando la coda è vuota.
 */
@Composable
fun AvvisoCoda(suApri: (() -> Unit)? = null) {
    // collectAsState recomposes this banner each time the pending list changes. An empty list
    // emits nothing, which is how the banner hides itself.
    val coda by CodaOffline.inAttesa.collectAsState()
    if (coda.isEmpty()) return
    // The card is clickable only when suApri is given. The PROVO button works either way.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp)
            .then(if (suApri != null) Modifier.clickable(onClick = suApri) else Modifier),
        colors = CardDefaults.cardColors(containerColor = ambra.copy(alpha = 0.14f)),
        shape = RoundedCornerShape(10.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Icon(Icons.Filled.CloudOff, contentDescription = null, tint = ambra)
            // The wording follows the count: a size of 1 gives "1 operazione aspetta la rete", and
            // a size of 4 gives "4 operazioni aspettano la rete".
            Text(
                if (coda.size == 1) "1 operazione aspetta la rete"
                else "${coda.size} operazioni aspettano la rete",
                color = ambra, style = MaterialTheme.typography.bodyLarge,
                modifier = Modifier.weight(1f)
            )
            // Starts a background send of the queue. The banner vanishes on its own once inAttesa
            // becomes empty.
            TextButton(onClick = { CodaOffline.inviaInSottofondo() }) { Text("PROVO") }
        }
    }
}

/**
 * Grande pulsante funzione: icona (o iniziale del titolo), titolo e
 * quantità a destra quando è maggiore di zero.
 */
@Composable
fun PulsanteFunzione(
    titolo: String,
    sottotitolo: String? = null,
    icona: ImageVector? = null,
    quantita: Int? = null,
    /** Mostrato sotto la quantità se maggiore di zero. */
    mie: Int = 0,
    abilitato: Boolean = true,
    suClick: () -> Unit
) {
    // When abilitato is false, the card ignores clicks through Card's own enabled handling.
    Card(
        onClick = suClick,
        enabled = abilitato,
        modifier = Modifier.fillMaxWidth().heightIn(min = 84.dp).padding(vertical = 6.dp),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .background(MaterialTheme.colorScheme.primary, RoundedCornerShape(12.dp)),
                contentAlignment = Alignment.Center
            ) {
                if (icona != null) {
                    Icon(icona, contentDescription = null, tint = Color.White,
                        modifier = Modifier.size(32.dp))
                } else {
                    // Senza icona: iniziale del titolo.
                    Text(titolo.take(1).uppercase(), color = Color.White,
                        style = MaterialTheme.typography.headlineMedium)
                }
            }
            Column(Modifier.weight(1f)) {
                Text(titolo, style = MaterialTheme.typography.titleLarge)
                if (!sottotitolo.isNullOrBlank()) {
                    Text(sottotitolo, style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
            // A null, zero or negative quantity hides the whole right column. Because the mie line
            // sits inside that column, it appears only when quantita is above zero as well. For
            // example, quantita 7 with mie 2 shows "7" above "2 mie", while quantita 0 with mie 2
            // shows nothing.
            if (quantita != null && quantita > 0) {
                Column(horizontalAlignment = Alignment.End) {
                    Text("$quantita", style = MaterialTheme.typography.headlineSmall,
                        color = MaterialTheme.colorScheme.primary)
                    if (mie > 0) Text("$mie mie", color = ambra,
                        style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
    }
}

/**
 * Colore della spia di stato dei lavori.
 */
fun StatoLavoro.colore(): Color = when (this) {
    // Each of the four states has its own colour. DaFare uses a fixed ARGB literal, and the others
    // use the shared ambra, verde and rossoNewPro values.
    StatoLavoro.DaFare -> Color(0xFF9AA1AB)
    StatoLavoro.Iniziato -> ambra
    StatoLavoro.Finito -> verde
    StatoLavoro.Attenzione -> rossoNewPro
}

/**
 * Lo stato si legge dall'avanzamento: finito quando tutte le parti sono
 * fatte, iniziato se almeno una lo è.
 */
fun statoDaAvanzamento(fatte: Int, totali: Int): StatoLavoro = when {
    // The order of the branches matters. Finito needs a positive total, so (0, 0) gives DaFare.
    // (3, 3) and (5, 3) give Finito, (1, 3) gives Iniziato, and (2, 0) also gives Iniziato because
    // the first branch fails. This function never returns Attenzione.
    totali > 0 && fatte >= totali -> StatoLavoro.Finito
    fatte > 0 -> StatoLavoro.Iniziato
    else -> StatoLavoro.DaFare
}

/**
 * Contenitore a spia dei lavori: fascia verticale a sinistra col colore
 * di stato, fondo appena tinto.
 */
@Composable
fun CardStato(
    stato: StatoLavoro,
    suClick: (() -> Unit)? = null,
    contenuto: @Composable () -> Unit
) {
    // As in AvvisoCoda, the click modifier is added only when a handler is passed, so cards
    // without suClick show no ripple.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (suClick != null) Modifier.clickable(onClick = suClick) else Modifier),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (stato == StatoLavoro.DaFare) {
                // DaFare keeps the plain surface. Every other state tints the background with its
                // own colour at 8% alpha, which matches the side strip.
                MaterialTheme.colorScheme.surface
            } else stato.colore().copy(alpha = 0.08f)
        )
    ) {
        // The 64dp minimum height keeps the coloured strip visible even when contenuto is short or
        // empty.
        Row(
            modifier = Modifier.fillMaxWidth().heightIn(min = 64.dp)
        ) {
            // The 6dp strip is painted with stato.colore(), so it is the same colour family as the
            // tinted background.
            Box(
                modifier = Modifier
                    .width(6.dp)
                    .fillMaxHeight()
                    .background(stato.colore())
            )
            // The content gets all the width the strip leaves free and is aligned top-start. Any
            // padding is left to the caller.
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                contenuto()
            }
        }
    }
}
