package app.trigger

import app.tasks.Task
import app.monitor.PowerConnectedDataSource
import app.monitor.Trigger

/**
 * Trigger implementation that returns true when the current power connection state matches
 * the configured [PowerConnectedTriggerType].
 */
class PowerConnectedTrigger(
    private val powerConnectedTriggerType: PowerConnectedTriggerType,
    val dataSource: PowerConnectedDataSource,
) : Trigger(dataSource) {

    override val triggerType = powerConnectedTriggerType.triggerType

    override fun isMet(task: Task): Boolean {
        // Any type other than CONNECTED is treated as the negation of CONNECTED.
        return if (powerConnectedTriggerType == PowerConnectedTriggerType.CONNECTED) {
            dataSource.isPowerConnected()
        } else {
            !dataSource.isPowerConnected()
        }
    }
}
