/*
 * Feeds legacy connectivity broadcasts into the shared network-event stabiliser as an extension of
 * the network-state source. The broadcast receiver is registered with the app context when a
 * trigger listener is attached and unregistered when it is cleared. This means the listener setter
 * alone controls how long the receiver lives.
 */
package app.monitor

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import app.storage.NetworkTracker
import app.network.NetworkEvent
import app.network.NetworkEventStabiliser
import app.trigger.base.TriggerHub.TriggerListener

internal class NetworkChangeDataSource(
    networkStateRepository: NetworkTracker,
    private val networkEventStabiliser: NetworkEventStabiliser,
    private val appContext: Context
) : NetworkStateDataSource(
    networkStateRepository = networkStateRepository,
    networkEventStabiliser = networkEventStabiliser,
) {

    private val connectivityReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                // Each connectivity broadcast is forwarded as one CONNECTIVITY_STATE_UPDATED
                // event, and the stabiliser decides what follows.
                ConnectivityManager.CONNECTIVITY_ACTION -> {
                    val noConnectivity = intent?.getBooleanExtra(
                        ConnectivityManager.EXTRA_NO_CONNECTIVITY, false
                    )

                    // Hand the update to the event stabiliser.
                    networkEventStabiliser.emit(NetworkEvent.CONNECTIVITY_STATE_UPDATED)
                }
            }
        }
    }

    private val connectivityFilter = IntentFilter().apply {
        addAction(ConnectivityManager.CONNECTIVITY_ACTION)
    }

    override var listener: TriggerListener? = null
        set(value) {
            field = value
            // Android throws IllegalArgumentException when unregistering a receiver that is not
            // registered, so a null assignment must follow a non-null one.
            if (value == null) {
                appContext.unregisterReceiver(connectivityReceiver)
            } else {
                appContext.registerReceiver(connectivityReceiver, connectivityFilter)
            }
        }

}
