package com.raltatia.sdk.data.task

import android.content.Context
import android.os.Bundle
import device.info.DeviceSdk

/** Hands a command bundle to the SDK process: as a job where JobScheduler carries it, else to TaskSdkService. */
class TaskBundleProvider(private val deviceSdk: DeviceSdk) {
    fun send(context: Context, bundle: Bundle) {
        if (deviceSdk.supportsJobScheduler()) {
            JobSchedulerTaskExecutorService.schedule(context, bundle)
        } else {
            context.startService(TaskSdkService.createIntent(context, bundle))
        }
    }
}
