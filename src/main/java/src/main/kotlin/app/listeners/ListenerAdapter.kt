package app.listeners

import androidx.lifecycle.t_2
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.Player
import eventing.ListenerList

/**
 * Shared callback; [playlistId] selects which listener event [invoke] delivers.
 */
class ListenerAdapter(@JvmField val target: Any?, @JvmField val playlistId: Int) : ListenerList.Event<Any>,
    t_2<Any?> {

    /**
     * target must be a one-argument function; value is passed through unchanged.
     */
    override fun d(value: Any?) {
        @Suppress("UNCHECKED_CAST")
        val l = this.target as Function1<Any?, Any?>

        l.invoke(value)
    }

    override fun invoke(listener: Any) {
        // Value 0 needs a PlaybackStatus target; any other value needs an
        // AnalyticsListener.EventTime.
        when (playlistId) {

            0 -> {
                val status = this.target as PlaybackStatus
                (listener as Player.Listener).p0(status.playbackParameters)
            }

            else -> {
                val eventTime = this.target as AnalyticsListener.EventTime
                (listener as AnalyticsListener).onDrmKeysRemoved(eventTime)
            }
        }
    }
}
