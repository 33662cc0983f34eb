/*
 * Builds a task with the given schedule and hands it to the task scheduler. A task configured
 * under the name taskType is preferred; failing that, a custom task is built around the job named
 * jobName. With neither, an error is reported and nothing is scheduled. A non-blank name override
 * then renames the task and strips its triggers and its started and running flags before
 * scheduling.
 */
package app.commands

import app.tasks.Task
import app.monitor.ConfigRepositoryImpl
import app.scheduler.Command
import app.scheduler.TaskFactory
import app.trigger.TriggerKind
import app.trigger.TriggerType
import device.info.ServiceLocator
import jobs.JobType
import schedule.Schedule

/**
 * Schedules a task of the given type with the given schedule.
 */
data class ScheduleTaskCommand(
    private val serviceLocator: ServiceLocator,
    private val id: Long,
    private val taskType: String,
    private val jobName: String,
    private val schedule: Schedule,
    private val taskNameOverride: String,
) :
    Command {

    override fun run() {
        // The task factory is created lazily and cached on the service locator, so later commands
        // reuse the same instance.
        val taskFactory = serviceLocator._taskFactory
            ?: TaskFactory(serviceLocator).also { serviceLocator._taskFactory = it }

        // Look for a configured task of the requested type
        (taskFactory.configRepository() as ConfigRepositoryImpl).loadConfig()
        // Stays null when no config entry is named taskType, which selects the custom-task path
        // below; with duplicate names the break keeps the first one.
        var configuredTask: Task? = null
        for (taskConfig in (taskFactory.configRepository() as ConfigRepositoryImpl).config.taskConfig.tasks) {
            if (taskConfig.name == taskType) {
                configuredTask = taskFactory.serviceLocator.taskConfigMapper().toTask(taskConfig)
                break
            }
        }

        val taskToSchedule: Task? = if (configuredTask == null) {
            // An empty jobName cannot form a custom task, so the error is reported and the null
            // result skips scheduling entirely.
            if (jobName.isEmpty()) {
                taskFactory.serviceLocator.errorReporter().reportError(
                    "Trying to get a custom taskType with no job specified. taskType:" + taskType + " jobName:" + jobName
                )
                null
            } else {
                // Build a custom task running the named job
                val locator = taskFactory.serviceLocator
                val name = TaskFactory.customTaskName(jobName)
                // The custom task runs on screen-on and is interrupted on screen-off. A trigger
                // the factory cannot create leaves that list empty rather than failing.
                val executionTrigger = locator.triggerFactory().createTrigger(TriggerKind.SCREEN_ON)
                val executionTriggers = if (executionTrigger != null) arrayListOf(executionTrigger) else emptyList()
                val interruptionTrigger = locator.triggerFactory().createTrigger(TriggerKind.SCREEN_OFF)
                val interruptionTriggers =
                    if (interruptionTrigger != null) arrayListOf(interruptionTrigger) else emptyList()
                val jobTaskName = TaskFactory.customTaskName(jobName)
                val jobType = JobType.fromName(jobName)
                // An unknown jobName gives a null JobType, so the task is still built, but with an
                // empty job list.
                val job = if (jobType != null) locator.jobFactory().createTask(jobType, jobTaskName) else null
                val jobs = if (job != null) arrayListOf(job) else emptyList()
                val jobResultsRepository = locator.jobResultsRepository()
                val taskStatsRepository = locator.taskStatsRepository()
                val consentRepository = locator.consentRepository()
                val uploadRepository = taskFactory.uploadRepository()
                val dateTimeRepository = locator.dateTimeRepository()
                val networkRepository = locator.networkRepository()
                val systemStatusRepository = locator.systemStatusRepository()
                val configRepository = taskFactory.configRepository()
                val newTask = Task(
                    id, name, "", executionTriggers, interruptionTriggers, schedule, jobs,
                    jobResultsRepository, taskStatsRepository, consentRepository, networkRepository,
                    dateTimeRepository, systemStatusRepository, configRepository, uploadRepository,
                    null, false, false, false, "", 0L, 0L, null, false, null, 0, null
                )
                newTask.copy(schedule = schedule)
            }
        } else {
            configuredTask.copy(schedule = schedule)
        }

        if (taskToSchedule != null) {
            // isNotBlank ignores whitespace-only overrides, so an override of " " keeps the
            // original name and triggers.
            val finalTask = if (taskNameOverride.isNotBlank()) {
                taskToSchedule.copy(
                    name = taskNameOverride,
                    executionTriggers = emptyList(),
                    interruptionTriggers = emptyList(),
                    isStarted = false,
                    isRunning = false,
                )
            } else {
                taskToSchedule
            }
            // The false flag and the command trigger type are passed unchanged for the single task
            // scheduled here.
            serviceLocator.taskScheduler().schedule(
                finalTask,
                false,
                TriggerType.SCHEDULE_TASK_COMMAND_TRIGGER,
            )
        }
    }
}
