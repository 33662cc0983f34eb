package crashanalytics

import app.listeners.EventForwarder
import breadcrumbs.BreadcrumbFeed
import breadcrumbs.BreadcrumbSink
import eventlogging.EventLogger

/**
 * Crash reporting's view of analytics before the connector is there: breadcrumb handlers wait in
 * [breadcrumbHandlers] and events are dropped. When the connector arrives
 * (app.listeners.FirebaseDeferredHandler) the handlers move to the new [breadcrumbSource] and
 * [eventLogger] is replaced; the feed and logger handed out here follow the swap.
 */
class DeferredAnalytics {
    @JvmField
    val breadcrumbHandlers: MutableList<BreadcrumbSink> = ArrayList()

    @JvmField
    var breadcrumbSource: BreadcrumbFeed = NO_SOURCE

    @JvmField
    var eventLogger: EventLogger = EventLogger { }

    /** Registers breadcrumb handlers; before the connector is there they are kept for it. */
    fun breadcrumbFeed(): BreadcrumbFeed = object : BreadcrumbFeed {
        override fun register(sink: BreadcrumbSink) {
            synchronized(this@DeferredAnalytics) {
                if (breadcrumbSource === NO_SOURCE) breadcrumbHandlers.add(sink)
                breadcrumbSource.register(sink)
            }
        }
    }

    /** Logs through whichever logger this holds at the time of the call. */
    fun analyticsEventLogger(): EventLogger = EventForwarder(this, 0)

    private companion object {
        val NO_SOURCE = object : BreadcrumbFeed {
            override fun register(sink: BreadcrumbSink) {}
        }
    }
}
