/*
 * A started service that turns each incoming Intent's extras into a command. ExecutionType.from
 * reads the command kind from the bundle, and NoOpCommandHandler runs it with the same bundle as
 * its parameters.
 */
package com.raltatia.sdk.data.task

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import app.scheduler.ExecutionType
import app.scheduler.NoOpCommandHandler
import device.info.ServiceLocator

/** Runs the SDK's commands in the SDK process where JobScheduler can't carry them: started with the bundle as extras. */
class TaskSdkService : Service() {

    /**
     * Lazy because the service's application is not available until the service has been attached.
     */
    private val handler by lazy { NoOpCommandHandler(ServiceLocator.from(application)) }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val bundle = intent?.extras
        if (bundle != null) {
            handler.dispatch(ExecutionType.from(bundle), NoOpCommandHandler.BundleCommandParameters(bundle))
        }
        // The system does not recreate the service after killing it, so a command that was lost is
        // not replayed.
        return START_NOT_STICKY
    }

    /**
     * Binding is refused; the service can only be started.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        @JvmStatic
        fun createIntent(context: Context, bundle: android.os.Bundle): Intent =
            Intent(context, TaskSdkService::class.java).putExtras(bundle)
    }
}
