package app.speedtest.throughput

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import app.callbacks.BaseTask
import events.Event
import events.EventRecorder
import measurement.SpeedTestState
import permissions.CommonPermissions
import java.util.concurrent.CopyOnWriteArrayList

/** A network connection: the network's id and when it became the default one. */
class Connection(val id: String, val startTime: Long)

fun interface NetworkConnectionChangedListener {
    fun onConnectionChanged()
}

/**
 * Keeps the device's current default connection and tells its listeners when another network
 * takes its place. Losing a network alone is no change; the next network to come up is.
 */
class ConnectionRepository(context: Context) {
    val connectivityManager: ConnectivityManager? = context.getSystemService(ConnectivityManager::class.java)
    val permissionChecker = CommonPermissions(context)
    private val listeners = CopyOnWriteArrayList<NetworkConnectionChangedListener>()
    private var registered = false

    @Volatile
    private var current: Connection? = null

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            val previous = current
            if (previous?.id == network.toString()) return
            current = Connection(network.toString(), System.currentTimeMillis())
            if (previous != null) listeners.forEach { it.onConnectionChanged() }
        }
    }

    fun peekTask(): Connection? {
        register()
        return current
    }

    fun addListener(listener: NetworkConnectionChangedListener) {
        register()
        listeners.add(listener)
    }

    fun removeListener(listener: NetworkConnectionChangedListener) {
        listeners.remove(listener)
    }

    @Synchronized
    private fun register() {
        if (registered || connectivityManager == null) return
        registered = true
        connectivityManager.activeNetwork?.let { current = Connection(it.toString(), System.currentTimeMillis()) }
        connectivityManager.registerDefaultNetworkCallback(callback)
    }
}

/** Watches the connections of a repository while started and tells its listener of each change. */
class ContinuousNetworkDetector(
    private val repository: ConnectionRepository,
    var listener: NetworkConnectionChangedListener? = null
) {
    private val forwarder = NetworkConnectionChangedListener { listener?.onConnectionChanged() }

    fun start() = repository.addListener(forwarder)

    fun stop() = repository.removeListener(forwarder)
}

/** Marks a running throughput test's connection as changed, which ends its transfer, and records it. */
open class ContinuousNetworkChangeListener(
    private val task: BaseTask,
    private val eventRecorder: EventRecorder,
    private val eventName: String = "NETWORK_CHANGED"
) : NetworkConnectionChangedListener {
    override fun onConnectionChanged() {
        SpeedTestState.connectionChanged.set(true)
        eventRecorder.record(Event(eventName, null, task.elapsedTimeMs()))
    }
}

/** The same for a change of the mobile service state. */
class ConnectionChangedTriggerType(task: BaseTask, eventRecorder: EventRecorder) :
    ContinuousNetworkChangeListener(task, eventRecorder, "SERVICE_STATE_CHANGED")
