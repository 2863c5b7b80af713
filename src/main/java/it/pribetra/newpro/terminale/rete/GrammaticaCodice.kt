/*
 * Holds, as a serializable value, the flags, separator strings, prefix and four length settings
 * that describe how a code is structured.
 */
package it.pribetra.newpro.terminale.rete

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode input that leaves any of them
 * out; an empty object decodes to these default flags, separators, prefix and zero lengths.
 */
@Serializable
data class GrammaticaCodice(
    val conTipoArticolo: Boolean = false,
    val conVariante: Boolean = false,
    val lottoPrimaDellaQuantita: Boolean = true,
    val separatoreCampi: String = ".",
    val separatoreSegmenti: String = "_",
    val prefissoCollo: String = "_CL_",
    val gestisceLotti: Boolean = false,
    val controllaScadenzaLotto: Boolean = false,
    val gestisceUbicazioni: Boolean = false,
    val lunghezzaMagazzino: Int = 0,
    val lunghezzaCorsia: Int = 0,
    val lunghezzaColonna: Int = 0,
    val lunghezzaPiano: Int = 0
)
