/*
 * Declares, as a Retrofit interface, the HTTP calls the terminal makes to the server. Retrofit
 * builds the implementation and resolves each relative path against its base URL. Every method is
 * a suspend function that returns Response, so an error status reaches the caller as a Response
 * with isSuccessful false rather than as an exception, while transport failures still throw.
 * Session calls live under api/v2/auth, and both the company-choice login step and the refresh
 * call answer with a Sessione. Retrofit leaves out of the URL any nullable query parameter passed
 * as null.
 */
package it.pribetra.newpro.terminale.rete

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Il catalogo degli endpoint che l'app sa chiamare.
 */
interface ApiNewPro {

    // ─── Accesso e sessione ──────────────────────────────────────────────────

    /** Primo passo dell'accesso: credenziali. */
    @POST("api/v2/auth/login")
    suspend fun accedi(@Body richiesta: RichiestaAccesso): Response<EsitoAccesso>

    /** Secondo passo dell'accesso: la società scelta. */
    @POST("api/v2/auth/login/societa")
    suspend fun accediSocieta(@Body richiesta: RichiestaSceltaSocieta): Response<Sessione>

    /**
     * Returns the same Sessione type as accediSocieta, so a caller can store a refreshed session
     * exactly like one from login.
     */
    @POST("api/v2/auth/refresh")
    suspend fun rinnova(@Body richiesta: RichiestaRinnovo): Response<Sessione>

    /**
     * Response<Unit> discards any body, so the caller can only check the HTTP status.
     */
    @POST("api/v2/auth/logout")
    suspend fun esci(@Body richiesta: RichiestaUscita): Response<Unit>

    /**
     * Takes no arguments, so nothing that identifies the terminal or user is passed by this method
     * itself.
     */
    @GET("api/v2/terminale/contesto")
    suspend fun contesto(): Response<ContestoTerminale>

    /**
     * When terminaleId is null the query parameter is dropped, and the request is just
     * api/v2/terminale/mio-lavoro.
     */
    @GET("api/v2/terminale/mio-lavoro")
    suspend fun mioLavoro(@Query("terminaleId") terminaleId: Int? = null): Response<MioLavoro>

    // ─── Magazzino e terminale ───────────────────────────────────────────────

    @POST("api/logistica/inventario/{id}/rettifica")
    suspend fun rettifica(@Path("id") id: Int, @Body richiesta: RettificaReq): Response<EsitoRettifica>

    /**
     * Retrofit substitutes id into the {id} segment; for example, id 7 posts to
     * api/logistica/inventario/7/conta.
     */
    @POST("api/logistica/inventario/{id}/conta")
    suspend fun conta(@Path("id") id: Int, @Body richiesta: ContaReq): Response<EsitoConta>

    /**
     * Uses the same path as conteggi, but as a POST with a body, which opens a new count instead
     * of listing counts.
     */
    @POST("api/logistica/inventario")
    suspend fun apriConteggio(@Body richiesta: ApriConteggioReq): Response<EsitoApertura>

    /**
     * Read-only GET on the same count id that rettifica posts to.
     */
    @GET("api/logistica/inventario/{id}/anteprima")
    suspend fun anteprimaRettifica(@Path("id") id: Int): Response<AnteprimaRettifica>

    /**
     * When vista is null no filter is sent, so the server decides which counts to list.
     */
    @GET("api/logistica/inventario")
    suspend fun conteggi(@Query("vista") vista: String? = null): Response<ElencoConteggi>

    @GET("api/logistica/inventario/{id}")
    suspend fun conteggio(@Path("id") id: Int): Response<DettaglioConteggio>

    /**
     * pageSize defaults to 50. With the three filters left null the request becomes
     * api/logistica/buoni?pageSize=50.
     */
    @GET("api/logistica/buoni")
    suspend fun codaBuoni(
        @Query("vista") vista: String? = null,
        @Query("terminaleId") terminaleId: Int? = null,
        @Query("search") ricerca: String? = null,
        @Query("pageSize") righe: Int = 50,
    ): Response<CodaBuoni>

    @GET("api/logistica/buoni/{id}")
    suspend fun buono(@Path("id") id: Int): Response<DettaglioBuono>

    /**
     * Unlike codaBuoni and codaPrelievo, this has no terminaleId filter, and its default page size
     * is 100.
     */
    @GET("api/logistica/carico")
    suspend fun codaCarico(
        @Query("vista") vista: String? = null,
        @Query("search") ricerca: String? = null,
        @Query("pageSize") righe: Int = 100,
    ): Response<CodaCarico>

    /**
     * Has the same filter set as codaBuoni, with the same default of 50 rows.
     */
    @GET("api/logistica/prelievo")
    suspend fun codaPrelievo(
        @Query("vista") vista: String? = null,
        @Query("terminaleId") terminaleId: Int? = null,
        @Query("search") ricerca: String? = null,
        @Query("pageSize") righe: Int = 50,
    ): Response<CodaPrelievo>

    /**
     * Posts one line for note id. The answer type EsitoAvviso is shared with chiudiBuono and with
     * the picking line and close calls.
     */
    @POST("api/logistica/buoni/{id}/righe")
    suspend fun confermaRigaBuono(
        @Path("id") id: Int,
        @Body riga: ConfermaRigaReq,
    ): Response<EsitoAvviso>

    /**
     * This POST has no body; the note id in the path is its only input.
     */
    @POST("api/logistica/buoni/{id}/chiudi")
    suspend fun chiudiBuono(@Path("id") id: Int): Response<EsitoAvviso>

    @GET("api/logistica/prelievo/{id}")
    suspend fun prelievo(@Path("id") id: Int): Response<DettaglioPrelievo>

    /**
     * Sends a CodiceReq for picking id. leggiSulBuono takes the same body type but answers with
     * LetturaBuono instead of LetturaPrelievo.
     */
    @POST("api/logistica/prelievo/{id}/leggi")
    suspend fun leggiInPrelievo(
        @Path("id") id: Int,
        @Body codice: CodiceReq,
    ): Response<LetturaPrelievo>

    @POST("api/logistica/prelievo/{id}/riga")
    suspend fun confermaRigaPrelievo(
        @Path("id") id: Int,
        @Body riga: ConfermaRigaPrelievoReq,
    ): Response<EsitoAvviso>

    @POST("api/logistica/buoni/{id}/leggi")
    suspend fun leggiSulBuono(
        @Path("id") id: Int,
        @Body codice: CodiceReq,
    ): Response<LetturaBuono>

    /**
     * Creates a package under picking id. The response carries the created package as ColloCreato.
     */
    @POST("api/logistica/prelievo/{id}/colli")
    suspend fun creaCollo(
        @Path("id") id: Int,
        @Body richiesta: CreaColloReq,
    ): Response<ColloCreato>

    /**
     * Like chiudiBuono, this POST has no body and answers with EsitoAvviso.
     */
    @POST("api/logistica/prelievo/{id}/chiudi")
    suspend fun chiudiPrelievo(@Path("id") id: Int): Response<EsitoAvviso>

    // ─── Carico ──────────────────────────────────────────────────────────────

    @POST("api/logistica/carico/leggi")
    suspend fun leggiCollo(@Body codice: CodiceReq): Response<LetturaCollo>

    /**
     * Uses the same path as codaCarico, but as a POST, which submits a load instead of listing the
     * queue.
     */
    @POST("api/logistica/carico")
    suspend fun caricaColli(@Body richiesta: CaricaReq): Response<EsitoCarico>

    // ─── Ricevimento ─────────────────────────────────────────────────────────

    @GET("api/logistica/ricevimento/contesto")
    suspend fun contestoRicevimento(): Response<ContestoRicevimento>

    /**
     * causaleId is a non-null Int, so it always appears in the URL. ricerca is added only when it
     * is not null.
     */
    @GET("api/logistica/ricevimento/fornitori")
    suspend fun fornitoriDaRicevere(
        @Query("causaleId") causaleId: Int,
        @Query("search") ricerca: String? = null,
    ): Response<List<FornitoreConOrdini>>

    /**
     * Both ids are required query parameters; neither has a default.
     */
    @GET("api/logistica/ricevimento/ordini")
    suspend fun ordiniDaRicevere(
        @Query("fornitoreId") fornitoreId: Int,
        @Query("causaleId") causaleId: Int,
    ): Response<List<OrdineDaRicevere>>

    /**
     * Answers with EsitoDocumento, the same result type as salvaMovimentazione.
     */
    @POST("api/logistica/ricevimento")
    suspend fun registraRicevimento(@Body richiesta: RegistraRicevimentoReq): Response<EsitoDocumento>

    // ─── Movimentazione (Spostamento) ────────────────────────────────────────

    @GET("api/logistica/movimentazione/contesto")
    suspend fun contestoMovimentazione(
        @Query("terminaleId") terminaleId: Int? = null,
    ): Response<ContestoMovimentazione>

    @POST("api/logistica/movimentazione")
    suspend fun salvaMovimentazione(@Body richiesta: SalvaMovReq): Response<EsitoDocumento>

    /**
     * Sends a LeggiMovReq body here, rather than the bare CodiceReq used by the other read
     * endpoints.
     */
    @POST("api/logistica/movimentazione/leggi")
    suspend fun leggiPerMovimentazione(@Body richiesta: LeggiMovReq): Response<EsitoLetturaMovimentazione>

    // ─── Inventario di scaffale ──────────────────────────────────────────────

    @GET("api/logistica/aree-inventario")
    suspend fun areeInventario(
        @Query("magazzinoId") magazzinoId: Int? = null,
        @Query("includiBloccate") includiBloccate: Boolean = false,
    ): Response<List<AreaInventario>>

    /**
     * codice is required. esercizio and contatoreId are sent only when they are not null.
     */
    @GET("api/magazzino/disponibilita/terminale")
    suspend fun disponibilitaTerminale(
        @Query("codice") codice: String,
        @Query("esercizio") esercizio: String? = null,
        @Query("contatoreId") contatoreId: Int? = null,
    ): Response<DisponibilitaTerminale>

    @GET("api/magazzino/disponibilita/ubicazione")
    suspend fun disponibilitaUbicazione(
        @Query("codice") codice: String,
        @Query("esercizio") esercizio: String? = null,
    ): Response<DisponibilitaUbicazione>

    // ─── Versamento in magazzino ─────────────────────────────────────────────

    @GET("api/logistica/versamento/contesto")
    suspend fun contestoVersamento(): Response<ContestoVersamento>

    /**
     * causaleId is required, and the other three filters are optional. The result is a plain list
     * with no page size parameter.
     */
    @GET("api/logistica/versamento/coda")
    suspend fun codaVersamento(
        @Query("causaleId") causaleId: Int,
        @Query("unitaProduttiva") unitaProduttiva: String? = null,
        @Query("terminaleId") terminaleId: Int? = null,
        @Query("search") ricerca: String? = null,
    ): Response<List<OrdineDaVersare>>

    @POST("api/logistica/versamento")
    suspend fun registraVersamento(@Body richiesta: RegistraVersamentoReq): Response<EsitoVersamento>

    // ─── Rintracciabilità ────────────────────────────────────────────────────

    @GET("api/magazzino/rintracciabilita/terminale")
    suspend fun rintracciabilita(
        @Query("codice") codice: String,
        @Query("lotto") lotto: String? = null,
    ): Response<SchedaRintracciabilita>

    // ─── Interrogazione disponibilità ────────────────────────────────────────

    /** Paginata: `pagina` parte da 1. */
    @GET("api/magazzino/disponibilita")
    suspend fun disponibilita(
        @Query("esercizio") esercizio: String,
        @Query("search") ricerca: String? = null,
        @Query("page") pagina: Int = 1,
        @Query("pageSize") righe: Int = 25,
    ): Response<PaginaDisponibilita>

    // ─── Matricole ───────────────────────────────────────────────────────────

    @GET("api/magazzino/matricole")
    suspend fun matricole(
        @Query("search") ricerca: String? = null,
        @Query("stato") stato: String? = null,
        @Query("page") pagina: Int = 1,
        @Query("pageSize") righe: Int = 25,
    ): Response<PaginaMatricole>

    /**
     * The result is a bare list of steps for matricola id, with no paging parameters unlike
     * matricole.
     */
    @GET("api/magazzino/matricole/{id}/storia")
    suspend fun storiaMatricola(@Path("id") id: Int): Response<List<PassaggioMatricola>>

    // ─── Avanzamento di produzione ───────────────────────────────────────────

    @GET("api/avanzamento/coda")
    suspend fun codaFasi(
        @Query("unitaProduttiva") unitaProduttiva: String? = null,
        @Query("risorsa") risorsa: String? = null,
        @Query("documentoId") documentoId: Int? = null,
        @Query("cerca") cerca: String? = null,
        @Query("soloAperte") soloAperte: Boolean = true,
        @Query("soloInRitardo") soloInRitardo: Boolean = false,
        @Query("tetto") tetto: Int = 100,
    ): Response<CodaFasi>

    /**
     * Takes no parameters and returns the whole list.
     */
    @GET("api/avanzamento/causali-scarto")
    suspend fun causaliScarto(): Response<List<CausaleScarto>>

    /**
     * The body carries the whole declaration, and the outcome comes back as EsitoDichiarazione.
     */
    @POST("api/avanzamento/dichiara")
    suspend fun dichiara(@Body richiesta: DichiaraReq): Response<EsitoDichiarazione>

}
