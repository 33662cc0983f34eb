/*
 * Keeps at most one BroadcastReceiver per receiver type in an EnumMap. Registering a type again
 * replaces the stored receiver, and unregistering only drops the map entry.
 */
package app.monitor

import android.content.BroadcastReceiver
import app.receivers.ReceiverType
import app.storage.ReceiverBinder
import java.util.EnumMap

/** The registered shared receivers, one per type. */
class BroadcastReceiverRepository : ReceiverBinder {
    private val receivers = EnumMap<ReceiverType, BroadcastReceiver>(ReceiverType::class.java)

    override fun registerReceiver(type: ReceiverType, receiver: BroadcastReceiver) {
        receivers[type] = receiver
    }

    override fun unregisterReceiver(type: ReceiverType) {
        receivers.remove(type)
    }

    override fun getReceiver(type: ReceiverType): BroadcastReceiver? = receivers[type]
}
