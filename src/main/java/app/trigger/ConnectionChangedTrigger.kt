/*
 * Fires on every connection-change notification from its data source, since every task passes
 * without checking connection state.
 */
package app.trigger

import app.tasks.Task
import app.core.Trigger

internal class ConnectionChangedTrigger internal constructor(
    connectionChangedTriggerType: ConnectionChangedTriggerType,
    dataSource: ConnectionChangedDataSource
) : Trigger(dataSource) {

    override val triggerType: TriggerKind = connectionChangedTriggerType.triggerType

    override fun isConditionMet(task: Task) = true
}
