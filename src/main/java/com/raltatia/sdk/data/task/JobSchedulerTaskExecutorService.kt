package com.raltatia.sdk.data.task

import android.app.Application
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import app.scheduler.ExecutionType
import app.scheduler.JobServiceCommandHandler
import device.info.ServiceLocator
import java.util.concurrent.atomic.AtomicInteger

/**
 * Runs the SDK's commands in the SDK process: each command bundle arrives as a job's transient
 * extras and goes to JobServiceCommandHandler, which finishes the job when the command is done.
 */
class JobSchedulerTaskExecutorService : JobService() {

    private val handler by lazy {
        JobServiceCommandHandler(ServiceLocator.from(application)).also { it.jobService = this }
    }

    override fun onStartJob(params: JobParameters): Boolean {
        val parameters = JobServiceCommandHandler.JobCommandParameters(params)
        handler.dispatch(ExecutionType.from(parameters.bundle), parameters)
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean = false

    companion object {
        /** Command jobs take ids from here on, so queued commands don't replace each other. */
        private val nextJobId = AtomicInteger(2_000_000)

        @JvmStatic
        fun schedule(context: Context, bundle: Bundle) {
            val job = JobInfo.Builder(
                nextJobId.getAndIncrement(),
                ComponentName(context, JobSchedulerTaskExecutorService::class.java)
            )
                .setTransientExtras(bundle)
                .setOverrideDeadline(0)
                .build()
            (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).schedule(job)
        }
    }
}
