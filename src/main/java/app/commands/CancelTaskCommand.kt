/*
 * Cancels the task whose name equals taskName. The task is looked up among the trigger evaluator's
 * tasks, then cancelled, removed from the scheduler's execution manager and detached from its
 * listener.
 */
package app.commands

import app.scheduler.Command
import device.info.ServiceLocator
import device.info.ServiceLocatorImpl

class CancelTaskCommand(
    private val serviceLocator: ServiceLocator,
    private val taskName: String
) : Command {
    override fun run() {
        // The trigger evaluator comes from the shared ServiceLocatorImpl instance, not from the
        // injected serviceLocator.
        val triggerEvaluator = ServiceLocatorImpl.instance.triggerEvaluator()
        val tasks = triggerEvaluator.tasks()
        // find returns the first match, so with duplicate names only one task is cancelled.
        val foundTask = tasks.find { it.name == taskName }
        if (foundTask != null) {
            val taskScheduler = serviceLocator.taskScheduler()
            foundTask.logState()
            foundTask.cancel(true)
            foundTask.logState()
            taskScheduler.executionManager.cancel(foundTask)
            foundTask.listener = null
        } else {
            foundTask.toString()
        }
    }
}
