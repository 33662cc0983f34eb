/*
 * Shutdown trigger that is met unconditionally, so each notification from its data source fires
 * it.
 */
package app.trigger

import app.tasks.Task
import app.core.Trigger
import app.monitor.DeviceShutdownDataSource

class DeviceShutdownTrigger internal constructor(dataSource: DeviceShutdownDataSource) : Trigger(dataSource) {

    override val triggerType = TriggerKind.DEVICE_SHUTDOWN

    override fun isConditionMet(task: Task) = true
}
