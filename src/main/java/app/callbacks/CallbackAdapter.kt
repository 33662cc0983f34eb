/*
 * Routes callbacks from an event queue, a location task, a LiveData observer, a player listener
 * registry and a Sentry scope to one stored target object. Each override casts target to the type
 * its own callback needs, so an instance works only for callbacks matching the object it was built
 * with, and any other call throws ClassCastException.
 */
package app.callbacks

import android.location.Location
import androidx.lifecycle.Observer
import com.google.android.exoplayer2.ExoPlayerImpl
import com.google.android.exoplayer2.Player
import events.Event
import events.EventListener
import events.NoOpEventListener
import io.sentry.Scope
import io.sentry.ScopeCallback
import io.sentry.SentryTracer
import location.LocationRequester
import mapstats.MapStatsViewModel
import player.EventFlags
import player.ListenerRegistry
import queue.EventQueue
import app.monitor.DeviceConnectionRepository.LocationSettings
import tasks.LocationTask
import tasks.OnLocationTaskCompleteListener
import java.util.Objects

class CallbackAdapter(@JvmField val target: Any) :
    TargetAware, ListenerRegistry.IterationEvent, EventListener, ScopeCallback, OnLocationTaskCompleteListener,
    Observer<Any?> {

    override fun dispatch(event: Event?) {
        val queue = target as EventQueue
        synchronized(queue) {
            // Events are kept until a real listener replaces the placeholder
            if (queue.delegate is NoOpEventListener) {
                queue.pendingEvents.add(event)
            }
            // The event reaches the delegate even when it was also queued; holding the queue's
            // lock makes the placeholder check, the add and the dispatch one step for any thread
            // that also locks the queue.
            queue.delegate.dispatch(event)
        }
    }

    override fun onLocationComplete(task: LocationTask) {
        val requester = target as LocationRequester
        // A success hands the result, cast to Location, to the listener; a failure only calls
        // onLocationFailed, and with no listener set neither case does anything.
        if (task.isSuccessful) {
            val listener = requester.listener
            if (listener != null) {
                listener.onLocationReceived(task.result as Location?)
            }
        } else {
            val listener = requester.listener
            if (listener != null) {
                task.exception?.message
                listener.onLocationFailed()
            }
        }
    }

    override fun onChanged(value: Any?) {
        val viewModel = target as MapStatsViewModel
        val locationSettings = value as LocationSettings
        Objects.toString(locationSettings)
        locationSettings.locationEnabled
        // The view model reads the location settings again and shows the new location state.
        viewModel.showLocation()
    }

    override fun getTarget(owner: TargetProvider?): Any {
        return target
    }

    override fun onEvent(listener: Any?, flags: EventFlags?) {
        val exoPlayer = target as ExoPlayerImpl
        val playerListener = listener as Player.Listener
        val player = exoPlayer.wrappingPlayer
        playerListener.onEvents()
    }

    override fun run(scope: Scope) {
        // The transaction is cleared only when it is this very tracer, compared by identity, so a
        // different transaction now on the scope stays in place.
        scope.withTransaction { if (it === target as SentryTracer) scope.clearTransaction() }
    }
}
