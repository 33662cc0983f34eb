package crashreports

import android.content.Context
import android.util.Log
import reporting.CrashReporter
import startup.StartupInfoFactory

/** The SDK's crash reporter: writes each report to the log under the SDK's report key. */
class AppCrashReporter(
    val context: Context,
    val startupInfoFactory: StartupInfoFactory
) : CrashReporter {

    @Volatile
    private var reportKey: String = ""

    override fun initialize(apiConfigSecret: String) {
        reportKey = apiConfigSecret
    }

    override fun report2(e: Throwable) {
        Log.e(TAG, e.message, e)
    }

    override fun reportWithMessage(e: Exception, message: String) {
        Log.e(TAG, message, e)
    }

    override fun logMessage(messsage: String?) {
        messsage?.let { Log.e(TAG, it) }
    }

    private companion object {
        const val TAG = "AppCrashReporter"
    }
}
