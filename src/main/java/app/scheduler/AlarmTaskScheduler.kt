package app.scheduler

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import app.bundle.CommandBundleCreator
import app.bundle.AlarmManagerJobDataMapper
import app.tasks.Task
import reporting.CrashReporter
import app.mapper.TaskDataMapper
import app.pipeline.PipelineData
import app.util.putEnumExtra
import com.raltatia.sdk.data.task.TaskSdkService
import device.info.DeviceSdk

/**
 * Schedules each task as a one-shot AlarmManager alarm. The PendingIntent's request code is the
 * task's hashCode, so each distinct task gets its own alarm slot.
 */
class AlarmTaskScheduler(
    context: Application,
    val deviceSdk: DeviceSdk,
    val alarmManager: AlarmManager,
    alarmManagerJobDataMapper: AlarmManagerJobDataMapper,
    val commandBundleCreator: CommandBundleCreator,
    val crashReporter: CrashReporter
) : ExecutionPipeline {

    val context: Context = context

    /**
     * The AlarmManagerJobDataMapper argument is held as a mapper from PipelineData to Bundle. Its output
     * becomes the intent extra the receiver reads.
     */
    val alarmManagerJobDataMapper: TaskDataMapper<PipelineData, Bundle> = alarmManagerJobDataMapper

    override fun cancelTask(task: Task) {
        task.validate()
        // The rebuilt intent matches the scheduled one by action and request code, since Intent
        // matching ignores extras. This is what lets AlarmManager.cancel find the alarm.
        val pi = createPendingIntent(task, true)

        pi.cancel()
        alarmManager.cancel(pi)
    }

    @SuppressLint("NewApi")
    override fun scheduleTask(
        task: Task,
        ignoreDelay: Boolean
    ) {
        var canScheduleExact = false
        val pi = createPendingIntent(task, false)

        val triggerAtTime = task.schedule.startTimeMs

        task.validate()

        if (deviceSdk.isAtLeastApi31()) {
            // If API 31 or above need to check for SCHEDULE_EXACT_ALARM permission
            try {
                // This call may throw. It is then reported and the flag stays false, so the
                // inexact set() branch is used.
                canScheduleExact = alarmManager.canScheduleExactAlarms()
                task.validate()
            } catch (e: Exception) {
                crashReporter.report(e)
            }

            try {
                if (canScheduleExact) {
                    // set alarms using the exact time we want to trigger it
                    alarmManager.setExact(
                            AlarmManager.RTC_WAKEUP,
                            triggerAtTime,
                            pi
                    )
                } else {
                    // Exact alarms are not permitted, so set a regular alarm
                    alarmManager.set(
                            AlarmManager.RTC_WAKEUP,
                            triggerAtTime,
                            pi
                    )
                }
            } catch (e: Exception) {
                crashReporter.report(e)
            }
        } else {
            // canScheduleExact is always false on this branch, so only the SDK version decides.
            // From KitKat, set() is inexact, which is why setExact is used there.
            if (deviceSdk.sdkVersion >= Build.VERSION_CODES.KITKAT || canScheduleExact) {
                // set alarms using the exact time we want to trigger it
                alarmManager.setExact(
                        AlarmManager.RTC_WAKEUP,
                        triggerAtTime,
                        pi
                )
            } else {
                alarmManager.set(
                        AlarmManager.RTC_WAKEUP,
                        triggerAtTime,
                        pi
                )
            }
        }
    }

    override fun stopTask(task: Task) {
        task.validate()

        val pi = createPendingIntent(task, true)

        pi.cancel()
        alarmManager.cancel(pi)
    }

    @SuppressLint("InlinedApi")
    fun createPendingIntent(
        task: Task,
        checkForExistingPI: Boolean
    ): PendingIntent {

        val pipelineData = PipelineData(task)

        val baseFlags =
            if (checkForExistingPI)
                // FLAG_CANCEL_CURRENT drops any existing PendingIntent for this request code.
                // FLAG_UPDATE_CURRENT keeps it and replaces its extras.
                PendingIntent.FLAG_CANCEL_CURRENT
            else
                PendingIntent.FLAG_UPDATE_CURRENT

        val immutablePiFlag =
            if (deviceSdk.isAtLeastApi23())
                // FLAG_IMMUTABLE exists only from API 23. From API 31 a mutability flag is
                // required.
                PendingIntent.FLAG_IMMUTABLE
            else
                0

        val pendingIntentFlags = baseFlags or immutablePiFlag


        if (deviceSdk.isAtLeastApi21()) {
            // Sends intent when scheduled alarm is run
            return PendingIntent.getBroadcast(
                context,
                pipelineData.task.hashCode(),
                Intent().apply {
                    action = "com.raltatia.sdk.data.receiver.ALARM_PIPELINE"
                    putExtra(
                        "com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_DATA",
                        alarmManagerJobDataMapper.map(pipelineData)
                    )
                },
                pendingIntentFlags
            )
        } else {
            // when OS is below API Level 21, use TaskSdkService to send off the scheduled alarm
            val bundle = Bundle()
            // Below API 21 the alarm carries no task data and only starts TaskSdkService with
            // RESCHEDULE_TASKS.
            bundle.putEnumExtra("EXECUTION_TYPE", ExecutionType.RESCHEDULE_TASKS)
            return PendingIntent.getService(
                context,
                pipelineData.task.hashCode(),
                TaskSdkService.createIntent(context, bundle),
                pendingIntentFlags
            )
        }
    }
}
