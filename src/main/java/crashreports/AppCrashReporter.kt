package crashreports

import android.app.Application
import android.content.Context
import android.util.Log
import app.crashreport.SentryCrashReporter
import device.info.ServiceLocator
import reporting.CrashReporter
import startup.StartupInfoFactory

/**
 * The SDK's crash reporter: writes each report to the log and sends it on to Sentry, at the DSN
 * of the decoded report key.
 */
class AppCrashReporter(
    val context: Context,
    val startupInfoFactory: StartupInfoFactory
) : CrashReporter {

    @Volatile
    private var reportKey: String = ""

    /** Built on first use: the secrets initialiser itself reports through this reporter. */
    private val sentry: CrashReporter by lazy {
        SentryCrashReporter(context.applicationContext as Application, ServiceLocator.instance.secretsInitialiser())
    }

    override fun initialize(apiConfigSecret: String) {
        reportKey = apiConfigSecret
        sentry.initialize(apiConfigSecret)
    }

    override fun report2(e: Throwable) {
        Log.e(TAG, e.message, e)
        sentry.report2(e)
    }

    override fun reportWithMessage(e: Exception, message: String) {
        Log.e(TAG, message, e)
        sentry.reportWithMessage(e, message)
    }

    override fun logMessage(message: String?) {
        message?.let { Log.e(TAG, it) }
        sentry.logMessage(message)
    }

    private companion object {
        const val TAG = "AppCrashReporter"
    }
}
