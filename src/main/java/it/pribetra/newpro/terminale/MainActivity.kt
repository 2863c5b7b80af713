package it.pribetra.newpro.terminale

import android.net.ConnectivityManager
import android.net.Network
import android.os.Bundle
import android.view.KeyEvent

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

import it.pribetra.newpro.terminale.dati.Archivio
import it.pribetra.newpro.terminale.dati.CodaOffline
import it.pribetra.newpro.terminale.lettore.Lettore
import it.pribetra.newpro.terminale.ui.TemaTerminale

class MainActivity : ComponentActivity() {

    private var richiamoRete: ConnectivityManager.NetworkCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both stores are set up before the content and the network callback, which can fire right
        // away and would read them.
        Archivio.inizializza(applicationContext)
        CodaOffline.inizializza(applicationContext)
        ascoltaLaRete()
        setContent { TemaTerminale { AppTerminale() } }
    }

    private fun ascoltaLaRete() {
        val gestore = getSystemService(ConnectivityManager::class.java) ?: return
        // onAvailable runs on a background thread each time a default network appears, so queued
        // sends go out on reconnection. The callback is kept so that onDestroy can remove it.
        val richiamo = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                CodaOffline.inviaInSottofondo()
            }
        }
        gestore.registerDefaultNetworkCallback(richiamo)
        richiamoRete = richiamo
    }

    override fun onDestroy() {
        // Each onCreate (a rotation too) registers its own callback: this activity's goes with it.
        richiamoRete?.let { getSystemService(ConnectivityManager::class.java)?.unregisterNetworkCallback(it) }
        richiamoRete = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Coming back to the foreground also retries the queue, not only network changes.
        CodaOffline.inviaInSottofondo()
    }

    /**
     * Ogni tasto passa di qui: se lo prende il lettore viene consumato,
     * altrimenti resta tasto normale.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean =
        Lettore.eventoTasto(event) || super.dispatchKeyEvent(event)
}
