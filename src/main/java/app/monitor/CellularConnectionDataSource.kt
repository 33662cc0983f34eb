/*
 * Reports whether a cellular connection is up, and passes every change through the network event
 * stabiliser. The constructor makes this object the handler for CELLULAR_CONNECTED_STATE_UPDATED.
 * The listener setter adds this object to the tracker's lost listeners, or removes it from them,
 * as the listener is set or cleared.
 */
package app.monitor

import android.net.Network
import app.storage.NetworkTracker
import app.trigger.MonitorDataSource
import app.trigger.TriggerKind
import app.trigger.TriggerType
import app.network.NetworkEvent
import app.network.NetworkEventHandler
import app.network.NetworkEventStabiliser
import app.trigger.base.TriggerHub.TriggerListener

internal class CellularConnectionDataSource(
    val networkStateRepository: NetworkTracker,
    private val networkEventStabiliser: NetworkEventStabiliser
) : MonitorDataSource(), NetworkTracker.LostListener, NetworkEventHandler {

    override val triggerType = TriggerType.CELLULAR_CONNECTED_STATE_TRIGGER

    override val states = listOf(TriggerKind.CELLULAR_CONNECTED, TriggerKind.CELLULAR_DISCONNECTED)

    override var listener: TriggerListener? = null
        set(value) {
            field = value
            // Clearing the listener stops losses from reaching the stabiliser from here; this
            // setter never touches the stabiliser handler.
            if (value == null) {
                networkStateRepository.removeLostListener(this)
            } else {
                networkStateRepository.addLostListener(this)
            }
        }

    init {
        // Registered once at construction, so stabilised events can reach onStateUpdated whether
        // or not a listener is set.
        networkEventStabiliser.addHandler(NetworkEvent.CELLULAR_CONNECTED_STATE_UPDATED, this)
    }

    //region NetworkEventHandler
    override fun onStateUpdated() {
        notifyStateChanged()
    }
    //endregion

    //region LostListener
    override fun onLost(network: Network) {
        // Loss is routed through the stabiliser, which calls onStateUpdated back instead of
        // notifying directly.
        networkEventStabiliser.emit(NetworkEvent.CELLULAR_CONNECTED_STATE_UPDATED)
    }
    //endregion
}
