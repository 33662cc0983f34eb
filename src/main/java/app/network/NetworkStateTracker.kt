/*
 * Wraps ConnectivityManager as a NetworkTracker. One default-network callback, registered at
 * construction, forwards losses and capability changes to the listener sets. The query methods
 * read the active network's capabilities or the per-type NetworkInfo on every call, so each answer
 * reflects the moment of the call.
 */
package app.network

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import app.model.ConnectionState
import app.storage.NetworkTracker
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The device's networks as ConnectivityManager reports them. activeInfo is the cellular link and
 * linkInfo the Wi-Fi link; the default-network callback is passed on to the listeners.
 */
@Suppress("DEPRECATION")
@SuppressLint("MissingPermission")
class NetworkStateTracker(context: Context) : NetworkTracker {
    private val connectivityManager =
        context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * Sets, so adding the same listener twice still gives one callback per event.
     */
    private val lostListeners = CopyOnWriteArraySet<NetworkTracker.LostListener>()
    private val changeListeners = CopyOnWriteArraySet<NetworkTracker.ChangeListener>()

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onLost(network: Network) {
            lostListeners.forEach { it.onLost(network) }
        }

        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            changeListeners.forEach { it.onCapabilitiesChanged(network, networkCapabilities) }
        }
    }

    init {
        // Registered once for the tracker's life; callbacks report only the system's default
        // network.
        connectivityManager.registerDefaultNetworkCallback(callback)
    }

    private fun capabilities(): NetworkCapabilities? =
        connectivityManager.activeNetwork?.let { connectivityManager.getNetworkCapabilities(it) }

    private fun stateOf(type: Int): ConnectionState {
        // No NetworkInfo for the type counts as disconnected; a link that is connecting but not
        // yet connected gives CONNECTING.
        val info = connectivityManager.getNetworkInfo(type) ?: return ConnectionState.DISCONNECTED
        return when {
            info.isConnected -> ConnectionState.CONNECTED
            info.isConnectedOrConnecting -> ConnectionState.CONNECTING
            else -> ConnectionState.DISCONNECTED
        }
    }

    override fun addLostListener(listener: NetworkTracker.LostListener) {
        lostListeners.add(listener)
    }

    override fun removeLostListener(listener: NetworkTracker.LostListener) {
        lostListeners.remove(listener)
    }

    override fun addChangeListener(listener: NetworkTracker.ChangeListener) {
        changeListeners.add(listener)
    }

    override fun removeChangeListener(listener: NetworkTracker.ChangeListener) {
        changeListeners.remove(listener)
    }

    override fun getTransportType(): Int {
        val caps = capabilities() ?: return -1
        // The first match in this order wins: a network with both Wi-Fi and cellular transports
        // gives TRANSPORT_WIFI, and none of the three gives -1.
        return listOf(NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_CELLULAR,
            NetworkCapabilities.TRANSPORT_ETHERNET).firstOrNull { caps.hasTransport(it) } ?: -1
    }

    override fun getSignalStrength(): Int? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) capabilities()?.signalStrength else null

    override fun getNetworks(): ArrayList<Network> = ArrayList(connectivityManager.allNetworks.toList())

    override fun getActiveInfo(): ConnectionState = stateOf(ConnectivityManager.TYPE_MOBILE)

    override fun getCapabilityFlags(): Int {
        val caps = capabilities() ?: return 0
        // Sets bit n for each capability id n in 0..31 the network has: INTERNET (12) and
        // VALIDATED (16) give 4096 or 65536 = 69632.
        return (0..31).filter { caps.hasCapability(it) }.fold(0) { flags, bit -> flags or (1 shl bit) }
    }

    /**
     * True when the downstream bandwidth estimate is above zero, null with no active network.
     */
    override fun getDownloadSpeed(): Boolean? = capabilities()?.let { it.linkDownstreamBandwidthKbps > 0 }

    override fun isMetered(): Boolean = connectivityManager.isActiveNetworkMetered

    override fun isConnected(): Boolean = connectivityManager.activeNetworkInfo?.isConnected == true

    override fun getLinkInfo(): ConnectionState = stateOf(ConnectivityManager.TYPE_WIFI)
}
