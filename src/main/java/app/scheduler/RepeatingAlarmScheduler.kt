/*
 * Schedules each task as a wake-up alarm that repeats every three minutes, and cancels it again.
 * Every method builds the same broadcast PendingIntent through createPendingIntent. Scheduling,
 * cancelling and stopping therefore all address the one alarm keyed by the hash of the task's
 * taskId. When the alarm fires, the system broadcasts the mapped pipeline data under the
 * long-running alarm action.
 */
package app.scheduler

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import app.tasks.Task
import app.mapper.TaskDataMapper
import app.pipeline.PipelineData
import device.info.DeviceSdk

/**
 * Each task has its own repeating alarm: the request code is taken from the task's name.
 * FLAG_UPDATE_CURRENT replaces that alarm's extras with the task's latest data.
 */
class RepeatingAlarmScheduler(
    context: Application,
    val alarmManager: AlarmManager,
    val alarmManagerJobDataMapper: TaskDataMapper<PipelineData, Bundle>,
    val deviceSdk: DeviceSdk
) : ExecutionPipeline {

    val context: Context = context

    override fun cancelTask(task: Task) {
        task.validate()
        val pi = createPendingIntent(task)

        // The rebuilt PendingIntent matches this task's alarm by its request code.
        pi.cancel()
        alarmManager.cancel(pi)
    }

    @SuppressLint("NewApi")
    override fun scheduleTask(
        task: Task,
        ignoreDelay: Boolean
    ) {
        val pi = createPendingIntent(task)

        val triggerAtTime = task.schedule.startTimeMs

        task.validate()

        // Without the exact-alarm permission the inexact form is used, so the system may move the
        // alarm away from the exact times.
        if (deviceSdk.isAtLeastApi31()) {
            // If API 31 or above need to check for SCHEDULE_EXACT_ALARM permission
            val canScheduleExact = alarmManager.canScheduleExactAlarms()
            task.validate()

            if (canScheduleExact) {
                // INTERVAL_FIFTEEN_MINUTES / 5 is 900000 / 5 = 180000 ms, so the alarm repeats
                // every three minutes after triggerAtTime.
                alarmManager.setRepeating(
                    AlarmManager.RTC_WAKEUP,
                    triggerAtTime,
                    AlarmManager.INTERVAL_FIFTEEN_MINUTES / 5,
                    pi
                )
            } else {
                alarmManager.setInexactRepeating(
                    AlarmManager.RTC_WAKEUP,
                    triggerAtTime,
                    AlarmManager.INTERVAL_FIFTEEN_MINUTES / 5,
                    pi
                )
            }
        } else {
            // Below API 31 there is no permission check. KitKat and later use setRepeating, and
            // older versions use setInexactRepeating.
            if (deviceSdk.sdkVersion >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setRepeating(
                    AlarmManager.RTC_WAKEUP,
                    triggerAtTime,
                    AlarmManager.INTERVAL_FIFTEEN_MINUTES / 5,
                    pi
                )
            } else {
                alarmManager.setInexactRepeating(
                    AlarmManager.RTC_WAKEUP,
                    triggerAtTime,
                    AlarmManager.INTERVAL_FIFTEEN_MINUTES / 5,
                    pi
                )
            }
        }
    }

    override fun stopTask(task: Task) {
        task.validate()
        val pi = createPendingIntent(task)

        pi.cancel()
        alarmManager.cancel(pi)
    }

    @SuppressLint("InlinedApi")
    fun createPendingIntent(task: Task): PendingIntent {
        val pipelineData = PipelineData(task)

        // FLAG_IMMUTABLE exists from API 23, so older versions add no flag. On API 30, for
        // example, the flags are FLAG_UPDATE_CURRENT or FLAG_IMMUTABLE.
        val pendingIntentFlags =
            PendingIntent.FLAG_UPDATE_CURRENT or
                    if (deviceSdk.isAtLeastApi23()) {
                        PendingIntent.FLAG_IMMUTABLE
                    } else {
                        0
                    }

        // Sends intent when scheduled alarm is run
        return PendingIntent.getBroadcast(
            context,
            task.taskId.hashCode(), // one request code per task
            Intent().apply {
                // Intents with different actions do not match, so this alarm stays separate from
                // any alarm using another action, even one with the same request code.
                action = "com.raltatia.sdk.data.receiver.LONG_RUNNING_ALARM_PIPELINE"
                putExtra(
                    "com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_DATA",
                    alarmManagerJobDataMapper.map(pipelineData)
                )
            },
            pendingIntentFlags
        )
    }
}
