package crash

import reporting.CrashReporter

/** Hands uncaught errors to the crash reporter. */
class CrashCatcher(val crashReporter: CrashReporter) {
    fun catchCrash(e: Throwable) = crashReporter.report(e)
}
