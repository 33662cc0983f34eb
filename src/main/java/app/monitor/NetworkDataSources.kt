/*
 * Builds trigger sources on connection state. While a listener is set, tracker capability changes
 * and losses are posted as CONNECTIVITY_STATE_UPDATED to the stabiliser, which later calls
 * onStateUpdated and so notifyStateChanged. Subclasses change the trigger type and states, add a
 * Wi-Fi reader, or move posting onto an executor.
 */
package app.monitor

import android.net.Network
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import app.network.NetworkEvent
import app.network.NetworkEventHandler
import app.network.NetworkEventStabiliser
import app.storage.NetworkTracker
import app.trigger.MonitorDataSource
import app.trigger.TriggerKind
import app.trigger.TriggerType
import app.trigger.base.TriggerHub.TriggerListener
import java.util.concurrent.Executor

/**
 * Connection state read from the tracker. While a listener is set, the tracker's network changes
 * and losses go through the stabiliser, which tells the listener once they settle.
 */
abstract class NetworkStateDataSource(
    networkStateRepository: NetworkTracker,
    networkEventStabiliser: NetworkEventStabiliser,
) : MonitorDataSource(), NetworkEventHandler {
    val networkTracker: NetworkTracker = networkStateRepository
    private val stabiliser = networkEventStabiliser

    override val triggerType = TriggerType.NETWORK_CONNECTED_TRIGGER
    override val states = listOf(TriggerKind.NETWORK_CONNECTED, TriggerKind.NETWORK_DISCONNECTED)

    /**
     * One object implements both tracker listener interfaces, so the same reference is added to
     * and removed from both.
     */
    private val trackerListener = object : NetworkTracker.ChangeListener, NetworkTracker.LostListener {
        override fun onCapabilitiesChanged(network: Network, newCapabilities: NetworkCapabilities) = post()
        override fun onLost(network: Network) = post()
    }

    init {
        // Registered at construction whatever the listener. Every source built on the same
        // stabiliser therefore hears each emit of this event, whichever source posted it.
        stabiliser.addHandler(NetworkEvent.CONNECTIVITY_STATE_UPDATED, this)
    }

    override var listener: TriggerListener? = null
        set(value) {
            field = value
            if (value == null) {
                networkTracker.removeChangeListener(trackerListener)
                networkTracker.removeLostListener(trackerListener)
            } else {
                networkTracker.addChangeListener(trackerListener)
                networkTracker.addLostListener(trackerListener)
            }
        }

    /**
     * Open so a subclass can choose the thread that emits; the stabiliser then delays and merges
     * the event.
     */
    protected open fun post() = stabiliser.emit(NetworkEvent.CONNECTIVITY_STATE_UPDATED)

    override fun onStateUpdated() = notifyStateChanged()
}

/** The network-connected source from API 24: tracker events are handed on through [networkEventWorkerWrapper]. */
class NetworkEventDataSource(
    networkTracker: NetworkTracker,
    networkEventStabiliser: NetworkEventStabiliser,
    private val networkEventWorkerWrapper: Executor,
) : NetworkStateDataSource(networkTracker, networkEventStabiliser) {
    /**
     * super.post runs as an executor task, so the emit happens on the executor's thread rather
     * than on the tracker's callback thread.
     */
    override fun post() = networkEventWorkerWrapper.execute { super.post() }
}

/** Wi-Fi link state (the tracker's linkInfo). */
class WifiConnectedDataSource(
    networkTracker: NetworkTracker,
    networkEventStabiliser: NetworkEventStabiliser,
) : NetworkStateDataSource(networkTracker, networkEventStabiliser) {
    override val triggerType = TriggerType.WIFI_CONNECTED_STATE_TRIGGER
    override val states = listOf(TriggerKind.WIFI_CONNECTED, TriggerKind.WIFI_DISCONNECTED)

    /**
     * Another name for networkTracker; both return the same instance.
     */
    val networkStateRepository: NetworkTracker get() = networkTracker
}

/** Whether Wi-Fi is on: the radio's enabled state, whose changes the WIFI_STATE receiver tells. */
class WifiDataSource(
    networkTracker: NetworkTracker,
    networkEventStabiliser: NetworkEventStabiliser,
    wifiManager: WifiManager,
) : NetworkStateDataSource(networkTracker, networkEventStabiliser) {
    override val triggerType = TriggerType.WIFI_ON_OFF_TRIGGER
    override val states = listOf(TriggerKind.WIFI_ON, TriggerKind.WIFI_OFF)

    val wifiState = WifiState(wifiManager)

    class WifiState(private val wifiManager: WifiManager) {
        // Read from WifiManager on each call, not cached.
        fun isWifiOn(): Boolean = wifiManager.isWifiEnabled
    }
}
