/*
 * Adapts a stored target either into a LiveData observer that feeds each value to a function, or
 * into a listener-list event whose kind is chosen by type.
 */
package app.listeners

import androidx.lifecycle.Observer
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.Player
import eventing.ListenerList

/**
 * Shared callback; [type] selects which listener event [invoke] delivers.
 */
class ListenerAdapter(@JvmField val target: Any?, @JvmField val type: Int) : ListenerList.Event<Any>,
    Observer<Any?> {

    /**
     * Target must be a one-argument function; its return value is discarded.
     */
    override fun onChanged(value: Any?) {
        @Suppress("UNCHECKED_CAST")
        val callback = this.target as Function1<Any?, Any?>

        callback.invoke(value)
    }

    override fun invoke(listener: Any) {
        when (type) {

            // Only type 0 delivers playback parameters; any other value reports DRM keys removed.
            0 -> {
                val status = this.target as PlaybackStatus
                (listener as Player.Listener).onPlaybackParametersChanged(status.playbackParameters)
            }

            else -> {
                val eventTime = this.target as AnalyticsListener.EventTime
                (listener as AnalyticsListener).onDrmKeysRemoved(eventTime)
            }
        }
    }
}
