package app.scheduler

import app.tasks.Task

/** Where a due task goes: run in process (TaskExecutor), an alarm or a job. */
interface ExecutionPipeline {
    fun cancelTask(task: Task)

    fun scheduleTask(task: Task, ignoreDelay: Boolean)

    fun stopTask(task: Task)
}
