package app.scheduler

import app.tasks.Task
import device.info.DeviceSdk

/**
 * Hands each task to its pipeline: a repeating schedule to the repeating alarm, an expedited one
 * to JobScheduler where the API level has it, any other to a one-shot alarm; a task that must run
 * now to the in-process TaskExecutor.
 */
class ExecutionManager(
    val taskExecutor: TaskExecutor,
    val alarmTaskScheduler: AlarmTaskScheduler,
    val repeatingAlarmScheduler: RepeatingAlarmScheduler,
    val jobSchedulerTaskScheduler: JobSchedulerTaskScheduler?,
    val deviceSdk: DeviceSdk,
) {
    fun pipelineFor(task: Task): ExecutionPipeline = when {
        task.schedule.repeatPeriodMs > 0 -> repeatingAlarmScheduler
        task.schedule.isExpedited && jobSchedulerTaskScheduler != null && deviceSdk.supportsJobScheduler() ->
            jobSchedulerTaskScheduler
        else -> alarmTaskScheduler
    }

    fun schedule(task: Task, ignoreDelay: Boolean) {
        if (ignoreDelay) taskExecutor.scheduleTask(task, true) else pipelineFor(task).scheduleTask(task, false)
    }

    fun cancel(task: Task) {
        pipelineFor(task).cancelTask(task)
        taskExecutor.cancelTask(task)
    }

    fun unschedule(task: Task) {
        pipelineFor(task).stopTask(task)
        taskExecutor.stopTask(task)
    }
}
