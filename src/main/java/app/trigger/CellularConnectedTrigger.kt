/*
 * Compares the active connection state from the data source's repository with the configured
 * connected or disconnected type.
 */
package app.trigger

import app.tasks.Task
import app.core.Trigger
import app.model.ConnectionState
import app.monitor.CellularConnectionDataSource

internal class CellularConnectedTrigger internal constructor(
    private val cellularConnectedTriggerType: CellularConnectedTriggerType,
    private val dataSource: CellularConnectionDataSource
) : Trigger(dataSource) {

    override val triggerType: TriggerKind = cellularConnectedTriggerType.triggerType

    override fun isConditionMet(task: Task): Boolean {
        // Every type other than CONNECTED takes the DISCONNECTED branch, and an activeInfo that is
        // neither value fails both branches.
        return if (cellularConnectedTriggerType == CellularConnectedTriggerType.CONNECTED) {
            dataSource.networkStateRepository.activeInfo == ConnectionState.CONNECTED
        } else {
            dataSource.networkStateRepository.activeInfo == ConnectionState.DISCONNECTED
        }
    }
}
