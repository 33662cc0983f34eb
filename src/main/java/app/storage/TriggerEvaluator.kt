package app.storage

import app.tasks.Task
import app.config.TaskScheduler
import app.monitor.Trigger

/** Answers for the scheduler's tasks: which there are, and whether a trigger is still in use. */
class TriggerEvaluator(private val taskScheduler: () -> TaskScheduler) {
    fun tasks(): List<Task> = taskScheduler().taskRepository.getAll()

    /** 1 when no task waits on the trigger's state any more, else 0. */
    fun evaluate(trigger: Trigger): Int = if (tasks().none { task ->
            (task.executionTriggers + task.interruptionTriggers).any { it.getState() == trigger.getState() }
        }) 1 else 0
}
