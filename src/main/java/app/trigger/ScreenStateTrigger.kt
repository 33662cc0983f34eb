package app.trigger

import app.tasks.Task
import app.monitor.ScreenStateDataSource
import app.monitor.Trigger

/**
 * Trigger implementation that returns true when the screen state matches
 * the configured [ScreenStateTriggerType].
 */
class ScreenStateTrigger (
    private val screenStateTriggerType: ScreenStateTriggerType,
    val dataSource: ScreenStateDataSource,
) : Trigger(dataSource) {

    override val triggerType = screenStateTriggerType.triggerType

    override fun isMet(task: Task): Boolean {
        // Any type other than SCREEN_ON is treated as the negation of SCREEN_ON.
        return if (screenStateTriggerType == ScreenStateTriggerType.SCREEN_ON) {
            dataSource.isScreenOn()
        } else {
            !dataSource.isScreenOn()
        }
    }
}
