package app.scheduler

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.os.Build
import android.os.Bundle
import app.tasks.Task
import app.mapper.TaskDataMapper
import app.pipeline.PipelineData
import com.raltatia.sdk.data.task.LongRunningJobService
import device.info.DeviceSdk
import device.info.ServiceLocator
import reporting.CrashReporter

/**
 * Every task shares job ID 1122115566, so scheduling one task replaces any pending job, and
 * cancel/stop ignore which task is passed. scheduleTask casts this to JobSchedulerTaskScheduler to
 * get a context.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
abstract class BaseJobScheduler(
    val deviceSdk: DeviceSdk,
    val jobScheduler: JobScheduler,
    val jobSchedulerTaskMapper: TaskDataMapper<PipelineData, Bundle>,
    val crashReporter: CrashReporter
) : ExecutionPipeline {

    override fun cancelTask(task: Task) {
        jobScheduler.cancel(1122115566)
    }

    @SuppressLint("NewApi")
    override fun scheduleTask(
        task: Task,
        ignoreDelay: Boolean
    ) {
        task.validate()

        // Running api 21+, use JobService
        val jobService = ComponentName(
            (this as JobSchedulerTaskScheduler).context,
            LongRunningJobService::class.java
        )

        val pipelineData = PipelineData(task)

        val extras = jobSchedulerTaskMapper.map(
            pipelineData
        )

        // Sets schedule
        val startTimeMs = task.schedule.startTimeMs
        ServiceLocator.instance.dateTimeRepository()
        // Current time in ms
        val nowMs = System.currentTimeMillis()
        // Delay between now and start time in ms, or task will run immediately
        var delayMs = startTimeMs - nowMs
        // Example: a start time 2,000 ms in the past gives a delay of 0. There is then no minimum
        // latency and the deadline is 3,000 ms.
        if (delayMs < 0) delayMs = 0

        // Cancel task with same jobID reference so it can run again. preventing duplicated value
        jobScheduler.cancel(1122115566)

        // build job, every task shares the same job ID
        val builder = JobInfo.Builder(1122115566, jobService)
            .apply {
                // Set delay or run will be immediate
                if (delayMs > 0) setMinimumLatency(delayMs)

                // Run at the latest 3 seconds after the delay
                setOverrideDeadline(delayMs + 3000L)

                // Job is not kept across reboots
                setPersisted(false)

                // Attach the pipeline data to the job
                if (deviceSdk.isAtLeastApi26()) {
                    // Pipeline extras are attached only from API 26, so on older versions the job
                    // carries none.
                    JobInfoCompat.setExtras(this, extras)
                }
            }

        val result = jobScheduler.schedule(builder.build())

        task.validate()

        // A failed schedule is only reported; the caller is not told.
        if (result == JobScheduler.RESULT_FAILURE) {
            crashReporter.report("Error scheduling in base execution pipeline - $result")
        }
    }

    override fun stopTask(task: Task) {
        jobScheduler.cancel(1122115566)
    }
}
