package crashanalytics

import analytics.EventLogger
import android.os.Bundle
import connector.AnalyticsConnection

/**
 * Registered on the analytics connector: events that crash reporting logged itself (origin
 * "clx") go to [eventLogger], every other event to [breadcrumbReceiver]. Until they are set,
 * events are dropped.
 */
class OriginAnalyticsListener : AnalyticsConnection.Listener {
    @Volatile
    var breadcrumbReceiver: EventLogger? = null

    @Volatile
    var eventLogger: EventLogger? = null

    override fun onEvent(origin: String, name: String, params: Bundle?) {
        val receiver = if (origin == CRASH_ORIGIN) eventLogger else breadcrumbReceiver
        receiver?.logEvent(params ?: Bundle(), name)
    }

    companion object {
        const val CRASH_ORIGIN = "clx"
    }
}
