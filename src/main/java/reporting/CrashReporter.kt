package reporting

/**
 * Reports the SDK's errors. The report key is the client key whose decoded secret names the
 * report endpoint; report and setReportKey are the names callers use for the implementations'
 * report2, logMessage and initialize.
 */
interface CrashReporter {
    fun initialize(apiConfigSecret: String)
    fun report2(e: Throwable)
    fun reportWithMessage(e: Exception, message: String)
    fun logMessage(message: String?)

    fun setReportKey(key: String) = initialize(key)
    fun report(message: String) = logMessage(message)
    fun report(throwable: Throwable) = report2(throwable)
    fun reportException(e: Exception) = report2(e)
    fun reportError(message: String) = logMessage(message)
}
