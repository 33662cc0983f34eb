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

    override fun setReportKey(key: String) {
        reportKey = key
    }

    override fun report(message: String) {
        Log.e(TAG, "[$reportKey] $message")
    }

    override fun report(throwable: Throwable) {
        Log.e(TAG, "[$reportKey] ${throwable.message}", throwable)
    }

    private companion object {
        const val TAG = "AppCrashReporter"
    }
}
