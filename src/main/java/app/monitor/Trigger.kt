package app.monitor

import app.tasks.Task
import app.trigger.DataSource
import app.trigger.TriggerKind

/**
 * A condition a task waits for (start) or stops on (interrupt), read from [source]. Every trigger
 * class extends this one.
 */
abstract class Trigger(val source: DataSource) {
    abstract val triggerType: TriggerKind

    abstract fun isMet(task: Task): Boolean

    fun getState(): TriggerKind = triggerType
}
