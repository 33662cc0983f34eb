/*
 * Groups the 2G to 5G network generation trigger kinds and gives their triggers the cell info
 * provider to query. Setting a listener subscribes this source to the network tracker, and
 * clearing it unsubscribes. Each capabilities change the tracker reports is passed on through
 * notifyListener.
 */
package app.trigger

import android.net.Network
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import app.storage.NetworkTracker
import app.storage.NetworkTracker.ChangeListener
import app.trigger.base.TriggerHub.TriggerListener
import telephony.CellInfoProvider

class NetworkGenerationDataSource(
    val telephony: CellInfoProvider,
    val networkStateRepository: NetworkTracker,
) : DataSource(), ChangeListener {

    override val type = TriggerType.NETWORK_GENERATION_TRIGGER
    override val states = listOf(
        TriggerKind.FIVE_G_CONNECTED,
        TriggerKind.FIVE_G_AVAILABLE,
        TriggerKind.FIVE_G_DISCONNECTED,
        TriggerKind.FIVE_G_MMWAVE_DISABLED,
        TriggerKind.FIVE_G_MMWAVE_ENABLED,
        TriggerKind.FIVE_G_STANDALONE_CONNECTED,
        TriggerKind.FIVE_G_STANDALONE_DISCONNECTED,
        TriggerKind.FOUR_G_CONNECTED,
        TriggerKind.FOUR_G_DISCONNECTED,
        TriggerKind.THREE_G_CONNECTED,
        TriggerKind.THREE_G_DISCONNECTED,
        TriggerKind.TWO_G_CONNECTED,
        TriggerKind.TWO_G_DISCONNECTED,
    )


    override var listener: TriggerListener? = null
        set(listener) {
        field = listener
        // Clearing the listener unregisters from the tracker, so no further capability changes are
        // forwarded.
        if (listener == null) {
            networkStateRepository.removeChangeListener(this)
        } else {
            networkStateRepository.addChangeListener(this)
        }
    }

    /**
     * True only when the current network type is NR and the service state reports mmWave
     * available. NetworkGenerationTrigger uses it for both standalone kinds.
     */
    fun isFiveGMmWaveActive(): Boolean {
        val currentNetworkType = telephony.getNetworkType()

        return currentNetworkType == TelephonyManager.NETWORK_TYPE_NR &&
                telephony.serviceState.isMmwaveAvailable()
    }

    override fun onCapabilitiesChanged(
        network: Network,
        networkCapabilities: NetworkCapabilities,

        ) {
        notifyListener()
    }

}
