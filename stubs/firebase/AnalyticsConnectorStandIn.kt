/* Stand-in for Firebase's analytics connector (no Firebase here); see README "Stand-ins". */
package firebase

import android.os.Bundle
import connector.AnalyticsConnection

/**
 * The analytics connector: one listener per origin; every logged event goes, with the origin
 * that logged it, to every registered listener on the logging thread.
 */
class AnalyticsConnectorStandIn : AnalyticsConnection {
    private val listeners = LinkedHashMap<String, AnalyticsConnection.Listener>()

    /** Null when the origin is empty or already has a listener. */
    override fun registerListener(origin: String, listener: AnalyticsConnection.Listener): Any? =
        synchronized(listeners) {
            if (origin.isEmpty() || listeners.containsKey(origin)) return null
            listeners[origin] = listener
            listener
        }

    override fun logEvent(origin: String, name: String, params: Bundle?) {
        val registered = synchronized(listeners) { listeners.values.toList() }
        for (listener in registered) listener.onEvent(origin, name, params?.let { Bundle(it) })
    }
}
