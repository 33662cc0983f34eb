package app.core

import app.tasks.Task
import app.trigger.DataSource

/** A trigger whose condition is written as [isConditionMet]. */
abstract class Trigger(source: DataSource) : app.monitor.Trigger(source) {
    abstract fun isConditionMet(task: Task): Boolean

    override fun isMet(task: Task): Boolean = isConditionMet(task)
}
