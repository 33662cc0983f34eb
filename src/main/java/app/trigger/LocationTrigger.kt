/*
 * Maps the two location trigger types onto the data source's isLocationImproved check for the
 * task. LOCATION_HAS_IMPROVED uses its result and LOCATION_EXPIRED uses its negation.
 */
package app.trigger

import app.tasks.Task
import app.monitor.LocationDataSource
import app.monitor.Trigger

class LocationTrigger(
    private val locationTriggerType: LocationTriggerType,
    val dataSource: LocationDataSource
) : Trigger(dataSource) {

    override val triggerType = locationTriggerType.triggerType

    override fun isMet(task: Task): Boolean {
        return when (locationTriggerType) {
            LocationTriggerType.LOCATION_HAS_IMPROVED ->
                dataSource.isLocationImproved(task)

            LocationTriggerType.LOCATION_EXPIRED ->
                !dataSource.isLocationImproved(task)
        }
    }

}
