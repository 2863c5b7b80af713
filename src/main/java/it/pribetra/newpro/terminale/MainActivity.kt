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
        // sends go out on reconnection.
        gestore.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                CodaOffline.inviaInSottofondo()
            }
        })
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
