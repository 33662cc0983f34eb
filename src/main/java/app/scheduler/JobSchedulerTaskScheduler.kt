/*
 * Adds the application context to BaseJobScheduler's job scheduling. The base class casts itself
 * to this type to read context when it builds the job's service component.
 */
package app.scheduler

import android.annotation.TargetApi
import android.app.Application
import android.app.job.JobScheduler
import android.content.Context
import android.os.Build
import android.os.Bundle
import app.mapper.TaskDataMapper
import app.pipeline.PipelineData
import device.info.DeviceSdk
import reporting.CrashReporter

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class JobSchedulerTaskScheduler(
    context: Application,
    deviceSdk: DeviceSdk,
    jobScheduler: JobScheduler,
    jobSchedulerTaskMapper: TaskDataMapper<PipelineData, Bundle>,
    crashReporter: CrashReporter
) : BaseJobScheduler(deviceSdk, jobScheduler, jobSchedulerTaskMapper, crashReporter) {
    val context: Context = context
}
