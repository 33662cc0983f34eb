package mapper

import app.tasks.Task
import app.schedule.ScheduleType
import config.JobInfo
import device.info.ServiceLocator
import schedule.Schedule

/** Turns a configured task (JobInfo) into the task that the scheduler runs. */
class TaskItemConfigMapper(private val serviceLocator: ServiceLocator) {
    /**
     * The task id is the name's hashCode widened to Long, so two configs with the same name get
     * the same id.
     */
    fun toTask(info: JobInfo): Task {
        val locator = serviceLocator
        val taskFactory = locator.taskFactory
        // The start time is now plus the initial delay, e.g. now 1 000 000 ms + 60 000 ms gives 1
        // 060 000; manualExecution sets both mode and skipScheduling.
        val schedule = Schedule(
            startTimeMs = locator.dateTimeRepository().getCurrentTimeMillis() + info.schedule.initialDelayInMs,
            type = ScheduleType.from(info.schedule.scheduleType),
            repeatPeriodMs = info.schedule.repeatPeriodInMs,
            mode = info.schedule.manualExecution,
            skipScheduling = info.schedule.manualExecution,
        )
        // mapNotNull drops every job the factory returns null for; exclusive is true only when
        // useCrossTaskDelay is set and no crossTaskDelayGroups are listed; execution and
        // interruption triggers come from the same trigger factory.
        return Task(
            info.name.hashCode().toLong(), info.name, info.dataEndpoint,
            locator.triggerFactory().createTriggers(info.executionTriggers),
            locator.triggerFactory().createTriggers(info.interruptionTriggers),
            schedule, info.jobs.mapNotNull { taskFactory.createTask(it, null, info.name) },
            locator.jobResultsRepository(), locator.taskStatsRepository(), locator.consentRepository(),
            locator.networkRepository(), locator.dateTimeRepository(), locator.systemStatusRepository(),
            locator.configRepository(), taskFactory.uploadRepository(),
            exclusive = info.useCrossTaskDelay && info.crossTaskDelayGroups.isEmpty(),
            rescheduleOnFail = info.rescheduleOnFail,
            configOverrides = info.configOverrides,
            isNetworkIntensive = info.isNetworkIntensive,
            dataUsageLimits = info.dataUsageLimits,
            priority = info.priority,
            crossTaskDelayGroups = info.crossTaskDelayGroups,
        )
    }
}
