/*
 * Checks a task's location condition against the device's current location setting read through
 * the data source.
 */
package app.trigger

import app.tasks.Task
import app.core.Trigger
import app.monitor.LocationSettingsDataSource

class LocationSettingsTrigger(
    private val locationSettingsTriggerType: LocationSettingsTriggerType,
    private val dataSource: LocationSettingsDataSource
) : Trigger(dataSource) {

    override val triggerType = locationSettingsTriggerType.triggerType

    override fun isConditionMet(task: Task): Boolean {
        return when(locationSettingsTriggerType) {
            // Optional types are met unconditionally and never read the setting; only mandatory
            // types check locationEnabled, e.g. LOCATION_DISABLED_MANDATORY holds only when it is
            // false.
            LocationSettingsTriggerType.LOCATION_ENABLED_OPTIONAL -> true
            LocationSettingsTriggerType.LOCATION_DISABLED_OPTIONAL -> true
            LocationSettingsTriggerType.LOCATION_ENABLED_MANDATORY -> dataSource.deviceConnectionRepository.locationSettings().locationEnabled
            LocationSettingsTriggerType.LOCATION_DISABLED_MANDATORY -> !dataSource.deviceConnectionRepository.locationSettings().locationEnabled
        }
    }
}
