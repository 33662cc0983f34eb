/*
 * Records each connection change as a Connection holding the transport, state and time, and serves
 * these records as a TaskQueue. The first registered listener hooks this object into the tracker
 * for changes and losses, and removing the last listener unhooks it. On each event the tracker's
 * connected flag and transport are read, the record is appended, and every listener is told.
 * ConnectionReporter keeps recording switched on by listening while ignoring each event.
 */
package app.monitor

import android.content.Context
import android.location.LocationManager
import android.net.Network
import android.net.NetworkCapabilities
import app.model.Connection
import app.model.ConnectionState
import app.storage.NetworkTracker
import app.storage.TaskQueue
import app.trigger.MonitorDataSource
import app.trigger.TriggerKind
import app.trigger.TriggerType
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The device's connection changes, kept in order. While someone listens, each network change or
 * loss the tracker reports is recorded and passed on to the listeners.
 */
class DeviceConnectionRepository(
    private val context: Context,
    private val networkTracker: NetworkTracker,
) : TaskQueue, NetworkTracker.ChangeListener, NetworkTracker.LostListener {
    /**
     * A copy-on-write set lets record iterate without a lock while listeners change, and the
     * synchronized blocks guard the empty checks that decide the tracker hooks.
     */
    private val listeners = CopyOnWriteArraySet<TaskQueue.TaskListener>()
    private val connections = ArrayList<Connection>()

    /**
     * The empty check and the add run under one lock, so two first registrations cannot both hook
     * the tracker; adding the same listener twice is a no-op in the set.
     */
    fun registerListener(listener: TaskQueue.TaskListener) = synchronized(listeners) {
        if (listeners.isEmpty()) {
            networkTracker.addChangeListener(this)
            networkTracker.addLostListener(this)
        }
        listeners.add(listener)
    }

    fun unregisterListener(listener: TaskQueue.TaskListener) = synchronized(listeners) {
        // Unhooks only when this call removed a listener and left the set empty, so removing an
        // unknown listener changes nothing.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            networkTracker.removeChangeListener(this)
            networkTracker.removeLostListener(this)
        }
    }

    fun locationSettings(): LocationSettings {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return LocationSettings(manager.isLocationEnabled)
    }

    override fun onCapabilitiesChanged(network: Network, newCapabilities: NetworkCapabilities) = record()

    override fun onLost(network: Network) = record()

    private fun record() {
        // The state comes from the tracker at the time of the event, not from the callback's
        // network, so a loss records CONNECTED if the tracker still reports a connection.
        val state = if (networkTracker.isConnected) ConnectionState.CONNECTED else ConnectionState.DISCONNECTED
        val connection = Connection(networkTracker.transportType, state, System.currentTimeMillis())
        synchronized(connections) { connections.add(connection) }
        // Listeners are told outside the connections lock, so a listener can call getTasks without
        // blocking.
        listeners.forEach { it.onTaskChanged(connection) }
    }

    override fun enqueueAll(batch: ArrayList<*>): Int = synchronized(connections) {
        // Items that are not Connection objects are dropped, and the count covers only those kept;
        // for example, a batch of three with one string adds 2.
        val added = batch.filterIsInstance<Connection>()
        connections.addAll(added)
        added.size
    }

    override fun clearPending() = synchronized(connections) { connections.clear() }

    /**
     * Returns a snapshot copy, so callers can iterate while new records are added.
     */
    override fun getTasks(): List<Connection> = synchronized(connections) { connections.toList() }

    override fun addListener(listener: TaskQueue.TaskListener) {
        registerListener(listener)
    }

    override fun removeListener(listener: TaskQueue.TaskListener) = unregisterListener(listener)

    /**
     * The newest record, or null when there are none.
     */
    override fun peekTask(): Connection? = synchronized(connections) { connections.lastOrNull() }

    override fun release() {
        synchronized(listeners) {
            // Walks a copy of the set, because unregistering edits it; taking the same monitor
            // again inside unregisterListener is fine because Java locks are reentrant.
            listeners.toList().forEach { unregisterListener(it) }
        }
        clearPending()
    }

    data class LocationSettings(val locationEnabled: Boolean)
}

/** The location setting; the providers-changed receiver tells the listener. */
class LocationSettingsDataSource(val deviceConnectionRepository: DeviceConnectionRepository) : MonitorDataSource() {
    override val triggerType = TriggerType.LOCATION_SETTINGS_TRIGGER
    override val states = listOf(
        TriggerKind.LOCATION_ENABLED_MANDATORY, TriggerKind.LOCATION_ENABLED_OPTIONAL,
        TriggerKind.LOCATION_DISABLED_MANDATORY, TriggerKind.LOCATION_DISABLED_OPTIONAL,
    )
}

/** Keeps the device's connection changes recorded while collection runs; StopCollectionCommand releases the repository. */
class ConnectionReporter(private val repository: DeviceConnectionRepository) : TaskQueue.TaskListener {
    fun start() = repository.registerListener(this)

    override fun onTaskChanged(connection: Connection) {}
}
