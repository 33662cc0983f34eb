package app.listeners

import android.util.Log
import job.JobFactory
import app.storage2.FailureListener
import callbacks.TaskCallback
import com.google.android.exoplayer2.Player
import app.fusedlocation.JobSpecCodec
import connector.AnalyticsConnection
import crashanalytics.DeferredAnalytics
import crashanalytics.OriginAnalyticsListener
import deferred.DeferredValue
import deferred.ValueProvider
import eventing.ListenerList
import eventlogging.BlockingEventLogger
import java.util.concurrent.TimeUnit

/**
 * Shared callback whose meaning depends on the object it was created with.
 */
class FirebaseDeferredHandler(@JvmField val target: Any?) : ListenerList.Event<Any>,
    DeferredValue.Handler<AnalyticsConnection>, FailureListener {

    /**
     * target must be a DeferredAnalytics when this path runs, or the cast throws
     * ClassCastException.
     */
    override fun onDeferred(provider: ValueProvider<AnalyticsConnection>) {
        val analytics = target as DeferredAnalytics

        Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)

        val connector = provider.get()
        val connectorLogger = JobFactory(connector)
        val originListener = OriginAnalyticsListener()
        var registration = connector.registerListener("clx", originListener)

        // Fall back to the "crash" origin when "clx" could not be registered.
        if (registration == null) {
            Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)
            registration = connector.registerListener("crash", originListener)
        }

        // If neither "clx" nor "crash" registers, nothing is wired and the DeferredAnalytics keeps
        // its current receiver and logger.
        if (registration != null) {
            Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)

            val breadcrumbReceiver = JobSpecCodec()
            val eventLogger = BlockingEventLogger(connectorLogger, TimeUnit.MILLISECONDS)

            // The handler copy and both field swaps happen under the DeferredAnalytics lock, so
            // code that also locks it sees them together.
            synchronized(analytics) {
                // Handlers registered earlier are copied in before the new receiver is published,
                // so none are lost.
                for (handler in analytics.breadcrumbHandlers) breadcrumbReceiver.registerBreadcrumbHandler(handler)
                originListener.breadcrumbReceiver = breadcrumbReceiver
                originListener.eventLogger = eventLogger
                analytics.breadcrumbSource = breadcrumbReceiver
                analytics.eventLogger = eventLogger
            }
        }
    }

    override fun onFailure(error: Exception) {
        // target may be null here, and then the error is dropped.
        val callback = target as TaskCallback?
        error.message
        if (callback != null) {
            error.message
            callback.onFailure()
        }
    }

    /**
     * In this path target must be a PlaybackStatus.
     */
    override fun invoke(listener: Any) {
        val status = target as PlaybackStatus
        (listener as Player.Listener).onPlayerErrorChanged(status.playbackError)
    }
}
