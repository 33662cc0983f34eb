/*
 * Boot trigger whose condition always holds, so any notification from the boot data source fires
 * it for every task.
 */
package app.trigger

import app.tasks.Task
import app.core.Trigger
import app.monitor.DeviceBootDataSource

internal class DeviceBootTrigger internal constructor(
    dataSource: DeviceBootDataSource
) : Trigger(dataSource) {

    override val triggerType: TriggerKind = TriggerKind.DEVICE_BOOT

    override fun isConditionMet(task: Task) = true

}
