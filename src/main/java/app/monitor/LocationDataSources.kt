/*
 * Feeds location triggers from a LocationProvider. The first listener set registers this source
 * with the provider and starts it, and each fix then calls notifyStateChanged. isLocationImproved
 * compares the provider's latest fix with the one each task last saw. The two subclasses add
 * nothing of their own.
 */
package app.monitor

import app.tasks.Task
import app.location.LocationProvider
import app.trigger.MonitorDataSource
import app.trigger.TriggerKind
import app.trigger.TriggerType
import app.trigger.base.TriggerHub.TriggerListener
import geo.DeviceLocation
import java.util.WeakHashMap

/**
 * Location fixes from the provider. A task's location has improved when the provider holds a fix
 * that the task has not been shown yet; while a listener is set, each new fix tells it.
 */
abstract class LocationDataSource(
    val triggerDispatcher: TriggerDispatcher,
    val locationProvider: LocationProvider,
) : MonitorDataSource(), LocationProvider.LocationListener {
    override val triggerType = TriggerType.LOCATION_TRIGGER
    override val states = listOf(TriggerKind.LOCATION_HAS_IMPROVED, TriggerKind.LOCATION_EXPIRED)

    /**
     * Weak keys, so a task's last-seen fix is dropped once nothing else holds the task.
     */
    private val seenByTask = WeakHashMap<Task, DeviceLocation>()
    private var watching = false

    override var listener: TriggerListener? = null
        set(value) {
            field = value
            // watching is never reset here, so later sets, including null, leave the provider
            // registration as it is.
            if (value != null && !watching) {
                watching = true
                locationProvider.addListener(this)
                locationProvider.start()
            }
        }

    fun isLocationImproved(task: Task): Boolean {
        val current = locationProvider.lastLocation ?: return false
        // put returns the previous fix, which is compared by identity. The first call for a task
        // with fix A gives true, a repeat while A is still latest gives false, and a new fix B
        // gives true again.
        return synchronized(seenByTask) { seenByTask.put(task, current) !== current }
    }

    override fun onLocation(location: DeviceLocation) = notifyStateChanged()

    override fun onError(message: String) {}
}

class LocationHasImprovedDataSource(triggerDispatcher: TriggerDispatcher, locationProvider: LocationProvider) :
    LocationDataSource(triggerDispatcher, locationProvider)

class LocationExpiredDataSource(triggerDispatcher: TriggerDispatcher, locationProvider: LocationProvider) :
    LocationDataSource(triggerDispatcher, locationProvider)
