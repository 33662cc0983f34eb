package app.scheduler

import app.callbacks.BaseTask
import app.callbacks.TaskConfig
import app.monitor.TaskStorage
import app.storage.SettingsStore
import device.info.ServiceLocator
import jobs.JobType
import jobs.SendResultsJob

/**
 * Builds a task's jobs by their type names through the locator's job factory; a name that is no
 * JobType gives null.
 */
class TaskFactory(val serviceLocator: ServiceLocator) {

    fun configRepository(): SettingsStore = serviceLocator.configRepository()

    fun uploadRepository(): TaskStorage = serviceLocator.taskStorage()

    fun createTask(taskType: String, config: TaskConfig?, taskName: String = taskType): BaseTask? =
        JobType.fromName(taskType)?.let { createTask(it, taskName) }?.also { it.config = config }

    fun createTask(type: JobType, taskName: String): BaseTask = serviceLocator.jobFactory().createTask(type, taskName)

    /** A new job of [job]'s type with [config]; a send keeps the tags that name what it sends. */
    fun createTask(job: BaseTask, config: TaskConfig?): BaseTask? =
        if (job is SendResultsJob) serviceLocator.jobFactory().createJob(JobType.valueOf(job.typeName()), job.tags).also { it.config = config }
        else createTask(job.typeName(), config)

    companion object {
        /** The name of a task that runs one job on demand. */
        @JvmStatic
        fun customTaskName(jobName: String) = "manual-task-$jobName"
    }
}
