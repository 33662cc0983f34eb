package com.raltatia.sdk.data.receiver

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import device.info.ServiceLocator

/**
 * Hears the alarms of AlarmTaskScheduler (ALARM_PIPELINE) and RepeatingAlarmScheduler
 * (LONG_RUNNING_ALARM_PIPELINE) and runs the task that their pipeline data names.
 */
class PipelineAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val extras = intent.getBundleExtra("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_DATA") ?: return
        val locator = ServiceLocator.from(context.applicationContext as Application)
        val pending = goAsync()
        locator.executor().execute {
            try {
                locator.taskScheduler().execute(extras)
            } finally {
                pending.finish()
            }
        }
    }
}
