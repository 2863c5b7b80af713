package it.pribetra.newpro.terminale.rete

import android.os.Handler
import android.os.Looper
import it.pribetra.newpro.terminale.dati.Archivio
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * Il client verso il server: l'API autenticata per l'indirizzo salvato,
 * quella anonima per l'accesso e il Json unico dell'app.
 */
object ClientHttp {

    /** Il Json che usano client, coda offline e schermate. */
    val json = Json { ignoreUnknownKeys = true }

    /** Chiamata sul thread principale quando il server non accetta più la sessione (401). */
    @Volatile
    var suSessioneScaduta: (() -> Unit)? = null

    private var autenticata: ApiNewPro? = null

    /** Indirizzo pulito, con lo schema e la barra finale che Retrofit vuole. */
    fun normalizza(indirizzo: String): String {
        val pulito = indirizzo.trim().let { if ("://" in it) it else "http://$it" }
        return if (pulito.endsWith("/")) pulito else "$pulito/"
    }

    /** L'API della sessione aperta; il gettone è letto dall'archivio a ogni chiamata. */
    @Synchronized
    fun api(): ApiNewPro = autenticata ?: run {
        val indirizzo = Archivio.indirizzoServer
        if (indirizzo.isNullOrBlank() || !Archivio.sessioneAperta) {
            throw IllegalStateException("Configurazione incompleta.")
        }
        val client = base()
            .addInterceptor { catena ->
                val risposta = catena.proceed(
                    catena.request().newBuilder()
                        .header("Authorization", "Bearer ${Archivio.gettoneAccesso}")
                        .build()
                )
                if (risposta.code == 401) {
                    // Sessione scaduta o chiusa dal server: si chiude anche qui.
                    Archivio.chiudiSessione()
                    dimentica()
                    Handler(Looper.getMainLooper()).post { suSessioneScaduta?.invoke() }
                }
                risposta
            }
            .build()
        crea(indirizzo, client).also { autenticata = it }
    }

    /** L'API senza gettone, per i due passi dell'accesso. */
    fun apiAnonima(indirizzo: String): ApiNewPro = crea(indirizzo, base().build())

    /** Dopo un cambio di indirizzo o di sessione la prossima chiamata ricrea il client. */
    @Synchronized
    fun dimentica() {
        autenticata = null
    }

    private fun base() = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)

    private fun crea(indirizzo: String, client: OkHttpClient): ApiNewPro = Retrofit.Builder()
        .baseUrl(normalizza(indirizzo))
        .client(client)
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()
        .create(ApiNewPro::class.java)
}
