package com.raltatia.sdk.domain

import android.content.Context
import android.os.Bundle
import app.scheduler.ExecutionType
import app.util.putEnumExtra
import com.raltatia.sdk.data.task.TaskBundleProvider
import reporting.CrashReporter

/**
 * Sends the app-visibility command from the app's lifecycle callbacks; a failure to reach the SDK
 * process is reported instead of crashing the app.
 */
class CrashController(
    private val context: Context,
    private val taskBundleProvider: TaskBundleProvider,
    private val crashReporter: CrashReporter
) {
    fun setAppVisible(visible: Boolean) {
        val bundle = Bundle().apply {
            putEnumExtra("EXECUTION_TYPE", ExecutionType.SET_APP_VISIBLE)
            putBoolean("APP_VISIBLE", visible)
        }
        try {
            taskBundleProvider.send(context, bundle)
        } catch (e: RuntimeException) {
            crashReporter.report(e)
        }
    }
}
