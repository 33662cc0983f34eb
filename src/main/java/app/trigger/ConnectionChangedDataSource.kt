/*
 * Turns device connection changes into trigger notifications. The repository reports a change to
 * onTaskChanged, which emits an event to the stabiliser. The stabiliser calls this handler's
 * onStateUpdated, which notifies the listener. Repository callbacks are registered only while a
 * listener is attached.
 */
package app.trigger

import app.model.Connection
import app.trigger.base.TriggerHub
import app.monitor.DeviceConnectionRepository
import app.network.NetworkEvent
import app.network.NetworkEventHandler
import app.network.NetworkEventStabiliser
import app.storage.NetworkTracker
import app.storage.TaskQueue

internal class ConnectionChangedDataSource(
    private val deviceConnectionRepository: DeviceConnectionRepository,
    networkStateRepository: NetworkTracker,
    private val networkEventStabiliser: NetworkEventStabiliser
) : ConnectionDataSourceBase(),
    TaskQueue.TaskListener,
    NetworkEventHandler {

    override val triggerType: TriggerType = TriggerType.CONNECTION_CHANGED_TRIGGER
    override val triggerKinds: List<TriggerKind> = listOf(TriggerKind.CONNECTION_CHANGED)

    /**
     * The stabiliser handler is registered once at construction and never removed; only the
     * repository registration follows the listener.
     */
    init {
        networkEventStabiliser.addHandler(NetworkEvent.CONNECTIVITY_CHANGE_UPDATED, this)
    }

    // Connection updates are only observed while a listener is attached
    override var listener: TriggerHub.TriggerListener? = null
        set(value) {
            field = value
            if (value != null) {
                deviceConnectionRepository.registerListener(this)
            } else {
                deviceConnectionRepository.unregisterListener(this)
            }
        }

    override fun onTaskChanged(connection: Connection) {
        // The change is not forwarded directly but emitted on the event this object handles, so
        // notification arrives through onStateUpdated.
        networkEventStabiliser.emit(NetworkEvent.CONNECTIVITY_CHANGE_UPDATED)
    }

    override fun onStateUpdated() {
        notifyListener()
    }

    /**
     * Notifies once right away, without waiting for any connection change.
     */
    override fun start() {
        notifyListener()
    }
}
