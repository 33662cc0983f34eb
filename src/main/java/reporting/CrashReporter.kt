package reporting

/** Reports the SDK's errors. */
interface CrashReporter {
    fun setReportKey(key: String)
    fun report(message: String)
    fun report(throwable: Throwable)
}
