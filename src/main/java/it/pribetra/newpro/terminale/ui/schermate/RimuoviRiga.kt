package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.runtime.snapshots.SnapshotStateList

// Azione che toglie dall'elenco la riga alla posizione indicata.
internal fun RimuoviRiga(righe: SnapshotStateList<RigaInCorso>, indice: Int): () -> Unit = { righe.removeAt(indice) }
