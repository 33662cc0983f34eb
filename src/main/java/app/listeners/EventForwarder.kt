/*
 * Wraps one stored target object so it can serve as a task completion listener, a listener-list
 * event or an event logger, casting target to whatever each path needs. As a list event, type
 * picks between a video-size change and a player-released event, so an instance only works through
 * the path matching the object it was built with.
 */
package app.listeners

import android.os.Bundle
import app.storage2.CompleteListener
import app.storage2.PendingTask
import callbacks.TaskCallback
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.m_2
import com.google.android.exoplayer2.Player
import crashanalytics.DeferredAnalytics
import eventing.ListenerList
import eventlogging.EventLogger
import com.google.android.exoplayer2.video.VideoSize

/**
 * Shared callback; [type] selects which listener event [invoke] delivers.
 */
class EventForwarder(@JvmField val target: Any?, @JvmField val type: Int) : m_2.e_2,
    ListenerList.Event<Any>, EventLogger, CompleteListener {

    /**
     * A null target makes this a no-op; otherwise target must be a TaskCallback or the cast
     * throws.
     */
    override fun onEvent(task: PendingTask) {
        val callback = this.target as TaskCallback?
        task.isSuccessful()

        if (callback != null) callback.onComplete()
    }

    override fun invoke(listener: Any) {
        // Type 1 needs a VideoSize target; any other value needs an
        // AnalyticsListener.EventTime.
        when (type) {
            1 -> {
                // Throws ClassCastException unless target is a VideoSize and listener a
                // Player.Listener.
                val data = this.target as VideoSize
                (listener as Player.Listener).onVideoSizeChanged(data)
            }
            else -> {
                // Reached for every type other than 1, so 0 and 2 both land here.
                val eventTime = this.target as AnalyticsListener.EventTime
                (listener as AnalyticsListener).onPlayerReleased(eventTime)
            }
        }
    }

    /**
     * The logger is read from the DeferredAnalytics at call time, so one swapped in later receives
     * subsequent bundles.
     */
    override fun logEvent(bundle: Bundle) {
        (target as DeferredAnalytics).eventLogger.logEvent(bundle)
    }

}
