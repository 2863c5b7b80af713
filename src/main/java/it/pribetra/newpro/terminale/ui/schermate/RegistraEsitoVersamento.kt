/*
 * Sends one production deposit for a single order row and returns the server's raw Response. The
 * request is dated today and reads the current values of the lot, balance-flag and consumption
 * states at call time. A blank lot is sent as null, and so is an empty carton list. The component
 * list is sent only when at least one component of the row has an entry in consumi; otherwise it
 * is null and no components are listed.
 */
package it.pribetra.newpro.terminale.ui.schermate

import androidx.compose.runtime.MutableState
import it.pribetra.newpro.terminale.rete.ClientHttp
import it.pribetra.newpro.terminale.rete.ComponenteVersato
import it.pribetra.newpro.terminale.rete.EsitoVersamento
import it.pribetra.newpro.terminale.rete.OrdineDaVersare
import it.pribetra.newpro.terminale.rete.ProdottoVersato
import it.pribetra.newpro.terminale.rete.RegistraVersamentoReq
import it.pribetra.newpro.terminale.rete.RigaDaVersare
import retrofit2.Response
import java.time.LocalDate
import kotlin.math.roundToLong

// ═════════ VERSAMENTO PROD.: REGISTRAZIONE ═════════
internal suspend fun registraEsitoVersamento(causaleId: Int, ordine: OrdineDaVersare, riga: RigaDaVersare, qta: Double, cartoni: List<Double>, lotto: MutableState<String>, saldo: MutableState<Boolean>, consumi: MutableState<Map<Int, String>>): Response<EsitoVersamento> = ClientHttp.api().registraVersamento(
            RegistraVersamentoReq(
                causaleId = causaleId,
                documentoOrdineId = ordine.documentoId,
                data = LocalDate.now().toString(),
                prodotti = listOf(
                    ProdottoVersato(
                        rigaOrdineId = riga.rigaId,
                        quantita = qta,
                        lotto = lotto.value.takeIf { it.isNotBlank() },
                        saldo = saldo.value,
                        componenti = if (riga.componenti.any { consumi.value.containsKey(it.rigaId) }) {
                            // Qualunque componente ha un override manuale: mandiamo la
                            // lista totale, con la proposta per ogni componente NON
                            // toccato così lo scarico dei componenti resta completo.
                            riga.componenti.map { comp ->
                                // Proposta pro-quota, arrotondata a 6 decimali.
                                val proposta = if (riga.residuo > 0.0) {
                                    (comp.residuo * qta / riga.residuo * 1_000_000.0).roundToLong() / 1_000_000.0
                                } else 0.0
                                // Override manuale se numerico, altrimenti la proposta.
                                val consumo = consumi.value[comp.rigaId]?.replace(',', '.')?.toDoubleOrNull() ?: proposta
                                // Example: comp.residuo 3, qta 2, riga.residuo 4 gives 3*2/4 =
                                // 1.5, scaled to 1500000, rounded and divided back to 1.5. An
                                // entry "1,25" becomes 1.25, while a non-numeric entry falls back
                                // to the proposal. Each component keeps its own lot, not the lotto
                                // state.
                                ComponenteVersato(rigaId = comp.rigaId, quantita = consumo, lotto = comp.lotto)
                            }
                        } else null,
                        quantitaEtichette = cartoni.takeIf { it.isNotEmpty() },
                    )
                )
            )
        )
