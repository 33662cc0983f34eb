package com.raltatia.sdk.data.task

import android.app.job.JobParameters
import android.app.job.JobService
import device.info.ServiceLocator

/**
 * The job that JobSchedulerTaskScheduler schedules for a due task: its extras name the task,
 * which runs in the SDK process; the job finishes when the task has run.
 */
class LongRunningJobService : JobService() {
    override fun onStartJob(params: JobParameters): Boolean {
        val locator = ServiceLocator.from(application)
        locator.executor().execute {
            locator.taskScheduler().execute(params.transientExtras)
            jobFinished(params, false)
        }
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean = false
}
