/*
 * Shows the inventory screen. A chip row picks which counts to list, and each change of that
 * choice reloads both the count list and the areas to count. Counts and areas are drawn as lazy
 * items by SchedaConteggio and SchedaArea, which receive the screen's shared states. A tap on an
 * area requests a new count through richiediApertura for the current year, reloads both lists and
 * navigates to the new count through suApri. Every load reports through the shared occupato and
 * errore states.
 */
package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

import it.pribetra.newpro.terminale.dati.Esito
import it.pribetra.newpro.terminale.dati.chiamaApi
import it.pribetra.newpro.terminale.rete.AreaInventario
import it.pribetra.newpro.terminale.rete.ConteggioInLista
import it.pribetra.newpro.terminale.rete.ElencoConteggi
import it.pribetra.newpro.terminale.ui.Avviso
import it.pribetra.newpro.terminale.ui.Caricamento
import it.pribetra.newpro.terminale.ui.Intestazione
import it.pribetra.newpro.terminale.ui.ambra
import it.pribetra.newpro.terminale.ui.iconaFunzione

import java.time.LocalDate

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Inventario: i conteggi della vista scelta e le aree da contare. Un'area apre un conteggio
 * nuovo (data odierna, esercizio corrente, questo terminale); un conteggio si apre col tocco.
 */
@Composable
fun SchermataInventario(suApri: (Int) -> Unit, suIndietro: () -> Unit) {
    // Used by the area taps, whose open requests and follow-up reloads outlive the tap itself.
    val ambito = rememberCoroutineScope()
    val conteggi = remember { mutableStateOf<ElencoConteggi?>(null) }
    val aree = remember { mutableStateOf<List<AreaInventario>>(emptyList()) }
    // Holds "aperti", "rettificati" or "tutti", set by the chips below. It keys the loading effect
    // and is passed on to caricaConteggi.
    val vista = remember { mutableStateOf("aperti") }
    val occupato = remember { mutableStateOf(false) }
    val errore = remember { mutableStateOf<String?>(null) }
    // L'esercizio è l'anno corrente.
    val esercizio = remember { LocalDate.now().year.toString() }

    // In the effect's scope: a view change cancels the load still running for the previous one.
    LaunchedEffect(vista.value) { caricaElenchi(this, occupato, errore, vista, conteggi, aree) }

    Column(Modifier.fillMaxSize()) {
        Intestazione("Inventario", "Esercizio $esercizio", iconaFunzione("inventario")) {
            IconButton(onClick = suIndietro) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Indietro") }
        }

        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(
                Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // A chip only changes vista; the effect keyed on it does the reload.
                FilterChip(vista.value == "aperti", { vista.value = "aperti" }, { Text("In corso") })
                FilterChip(vista.value == "rettificati", { vista.value = "rettificati" }, { Text("Rettificati") })
                FilterChip(vista.value == "tutti", { vista.value = "tutti" }, { Text("Tutti") })
            }
            Avviso(errore.value)
            Caricamento(occupato.value)
        }

        // Empty until the first successful load, so until then the list shows only its headings.
        val elenco: List<ConteggioInLista> = conteggi.value?.conteggi ?: emptyList()
        val elencoAree = aree.value
        LazyColumn(
            Modifier.fillMaxSize().padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item { Text("Conteggi", style = MaterialTheme.typography.titleSmall) }
            // The empty message needs a loaded result, so a pending or failed load shows no
            // message rather than an empty list.
            if (conteggi.value != null && elenco.isEmpty()) {
                item { Text("Nessun conteggio.", color = MaterialTheme.colorScheme.onSurfaceVariant) }
            }
            // Le schede dei conteggi e delle aree le disegnano SchedaConteggio e SchedaArea.
            items(elenco.size, null, TipoContenutoConteggi(NessunTipoContenuto.INSTANCE, elenco)) { indice ->
                val scheda: (LazyItemScope, Int, Composer, Int) -> Unit = SchedaConteggio(elenco, suApri)
                scheda(this, indice, currentComposer, 0)
            }
            item { Text("Aree da contare", style = MaterialTheme.typography.titleSmall) }
            // Areas have no empty message; an empty or failed area load leaves only the heading.
            items(elencoAree.size, null, TipoContenutoAree(NessunTipoContenuto.INSTANCE, elencoAree)) { indice ->
                val scheda: (LazyItemScope, Int, Composer, Int) -> Unit =
                    SchedaArea(elencoAree, ambito, suApri, occupato, errore, esercizio, vista, conteggi, aree)
                scheda(this, indice, currentComposer, 0)
            }
        }
    }
}

/** Ricarica i conteggi della vista e le aree. */
private fun caricaElenchi(
    ambito: CoroutineScope,
    occupato: MutableState<Boolean>,
    errore: MutableState<String?>,
    vista: MutableState<String>,
    conteggi: MutableState<ElencoConteggi?>,
    aree: MutableState<List<AreaInventario>>,
) = ambito.launch {
    // occupato stays true across both requests, which run one after the other.
    occupato.value = true
    errore.value = null
    when (val esito = chiamaApi { caricaConteggi(vista) }) {
        is Esito.Ok -> conteggi.value = esito.valore
        is Esito.Errore -> errore.value = esito.messaggio
    }
    // The areas load even if the counts failed; a second failure overwrites the first message.
    when (val esito = chiamaApi { caricaAree() }) {
        is Esito.Ok -> aree.value = esito.valore
        is Esito.Errore -> errore.value = esito.messaggio
    }
    occupato.value = false
}

/** Riga di un'area nella schermata Inventario. */
@Composable
fun AreaRiga(area: AreaInventario) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(14.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            // The title falls back from descrizione to codice to "Area <id>", so a blank
            // descrizione with codice "A1" shows "A1".
            Text(area.descrizione.ifBlank { area.codice.ifBlank { "Area ${area.id}" } }, style = MaterialTheme.typography.titleMedium)
            // Blank parts are dropped, so codice "A1" with a blank magazzino shows just "A1".
            Text(
                listOf(area.codice, area.magazzino).filter { it.isNotBlank() }.joinToString(" · "),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // Un'area bloccata non si apre.
        if (area.bloccata) Text("bloccata", style = MaterialTheme.typography.bodyMedium, color = ambra)
        else Text("Nuovo conteggio", style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * Tocco su un'area: chiede a Newpro il conteggio nuovo, ricarica gli elenchi e apre il conteggio.
 */
class ToccoArea(
    private val area: AreaInventario,
    private val ambito: CoroutineScope,
    private val occupato: MutableState<Boolean>,
    private val errore: MutableState<String?>,
    private val esercizio: String,
    private val suApri: (Int) -> Unit,
    private val vista: MutableState<String>,
    private val conteggi: MutableState<ElencoConteggi?>,
    private val aree: MutableState<List<AreaInventario>>,
) : () -> Unit {
    override fun invoke() {
        // Launched in the remembered scope, so leaving the screen cancels the request.
        ambito.launch {
            occupato.value = true
            errore.value = null
            val esito = chiamaApi { richiediApertura(area, esercizio) }
            // The flag drops here and the reload below raises it again.
            occupato.value = false
            when (esito) {
                is Esito.Ok -> {
                    // The reload is launched without waiting, so suApri runs while the lists are
                    // still loading.
                    caricaElenchi(ambito, occupato, errore, vista, conteggi, aree)
                    val id = esito.valore.id
                    // A successful answer without an id opens nothing and shows an error instead.
                    if (id != null) suApri(id) else errore.value = "Newpro non ha aperto il conteggio."
                }
                is Esito.Errore -> errore.value = esito.messaggio
            }
        }
    }
}

/** Tocco su un conteggio: lo apre. */
class ToccoConteggio(
    private val suApri: (Int) -> Unit,
    private val conteggio: ConteggioInLista,
) : () -> Unit {
    /**
     * Navigates with the count's id only; nothing is loaded here.
     */
    override fun invoke() = suApri(conteggio.id)
}

/** Per SchedaArea.java, che non può chiamare per nome clickable(enabled, onClick). */
fun cliccabile(modifier: Modifier, abilitata: Boolean, suClick: () -> Unit): Modifier =
    modifier.clickable(enabled = abilitata, onClick = suClick)

/** Per SchedaArea.java, che non può chiamare per nome RoundedCornerShape(Dp). */
fun formaArrotondata(raggio: Int): Shape = RoundedCornerShape(raggio.dp)
