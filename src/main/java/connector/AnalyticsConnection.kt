package connector

import analyticsconnector.EventConnector
import android.os.Bundle

/**
 * The analytics connector: events logged through it reach the listeners registered on it.
 * registerListener gives null when no listener can be registered for that origin.
 */
interface AnalyticsConnection : EventConnector {
    fun registerListener(origin: String, listener: Listener): Any?

    /** Told of every analytics event with the origin that logged it. */
    interface Listener {
        fun onEvent(origin: String, name: String, params: Bundle?)
    }
}
