/*
 * Asks the task scheduler to reschedule its tasks, tagged with the reschedule-command trigger
 * type.
 */
package app.commands

import app.scheduler.Command
import app.trigger.TriggerType
import device.info.ServiceLocator

/**
 * Reschedules the tasks.
 */
class RescheduleTasksCommand(private val serviceLocator: ServiceLocator): Command {
    override fun run() {
        serviceLocator.taskScheduler().rescheduleTasks(TriggerType.RESCHEDULE_TASK_COMMAND_TRIGGER)
    }
}
