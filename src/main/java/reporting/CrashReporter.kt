package reporting

/** Reports the SDK's errors. */
interface CrashReporter {
    fun setReportKey(key: String)
    fun report(message: String)
    fun report(throwable: Throwable)

    /** Reports [e] together with the [message] that explains it. */
    fun reportWithMessage(e: Exception, message: String) {
        report(message)
        report(e)
    }
}
