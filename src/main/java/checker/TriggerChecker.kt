package checker

import app.tasks.Task
import app.monitor.Trigger

/** Whether every trigger of a list is met for a task (an empty list is). */
class TriggerChecker {
    fun allTriggersMet(task: Task, triggers: List<Trigger>): Boolean = triggers.all { it.isMet(task) }
}
