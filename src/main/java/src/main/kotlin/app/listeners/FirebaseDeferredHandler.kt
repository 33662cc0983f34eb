package app.listeners

import android.util.Log
import androidx.lifecycle.r_2
import app.storage2.FailureListener
import callbacks.TaskCallback
import com.google.android.exoplayer2.Player
import common.BreadcrumbReceiver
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
class FirebaseDeferredHandler(@JvmField val crashCatcher: Any?) : ListenerList.Event<Any>,
    DeferredValue.Handler<AnalyticsConnection>, FailureListener {

    /**
     * crashCatcher must be a DeferredAnalytics when this path runs, or the cast throws
     * ClassCastException.
     */
    override fun onDeferred(provider: ValueProvider<AnalyticsConnection>) {
        val c = crashCatcher as DeferredAnalytics

        Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)

        val a_ = provider.get()
        val r_ = r_2(a_)
        val b_1 = OriginAnalyticsListener()
        var b_3 = a_.registerListener("clx", b_1)

        // Fall back to the "crash" origin when "clx" could not be registered.
        if (b_3 == null) {
            Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)
            b_3 = a_.registerListener("crash", b_1)
        }

        // If neither "clx" nor "crash" registers, nothing is wired and the DeferredAnalytics keeps
        // its current receiver and logger.
        if (b_3 != null) {
            Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)

            val g_ = BreadcrumbReceiver()
            val c_ = BlockingEventLogger(r_, TimeUnit.MILLISECONDS)

            // The handler copy and both field swaps happen under the DeferredAnalytics lock, so
            // code that also locks it sees them together.
            synchronized(c) {
                // Handlers registered earlier are copied in before the new receiver is published,
                // so none are lost.
                for (handler in c.breadcrumbHandlers) g_.registerBreadcrumbHandler(handler)
                b_1.breadcrumbReceiver = g_
                b_1.eventLogger = c_
                c.breadcrumbSource = g_
                c.eventLogger = c_
            }
        }
    }

    override fun onFailure(error: Exception) {
        // crashCatcher may be null here, and then the error is dropped.
        val callback = crashCatcher as TaskCallback?
        error.message
        if (callback != null) {
            error.message
            callback.onFailure()
        }
    }

    /**
     * In this path crashCatcher must be a PlaybackStatus.
     */
    override fun invoke(listener: Any) {
        val status = crashCatcher as PlaybackStatus
        (listener as Player.Listener).j0(status.playbackError)
    }
}
