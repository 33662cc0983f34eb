package app.monitor

import android.net.Network
import app.storage.NetworkTracker
import app.trigger.Trigger
import app.trigger.TriggerKind
import app.trigger.TriggerType
import network.NetworkEvent
import network.NetworkEventHandler
import network.NetworkEventStabiliser
import scheduler.TriggerHub.TriggerListener

internal class CellularConnectionTrigger(
    private val networkStateRepository: NetworkTracker,
    private val networkEventStabiliser: NetworkEventStabiliser
) : Trigger(), NetworkTracker.LostListener, NetworkEventHandler {

    override val triggerType = TriggerType.CELLULAR_CONNECTED_STATE_TRIGGER

    override val states = listOf(TriggerKind.CELLULAR_CONNECTED, TriggerKind.CELLULAR_DISCONNECTED)

    override var listener: TriggerListener? = null
        set(value) {
            field = value
            if (value == null) {
                networkStateRepository.addLostListener(this)
            } else {
                networkStateRepository.removeLostListener(this)
            }
        }

    init {
        // Assigning the handler replaces any handler set before, so the most recently built
        // instance receives updates.
        networkEventStabiliser.handler = this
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
