package crash

/** Process-wide handler: reports an uncaught error, then lets the previous handler act on it. */
class CrashHandler(
    private val crashCatcher: CrashCatcher,
    private val previous: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()
) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, e: Throwable) {
        try {
            crashCatcher.catchCrash(e)
        } finally {
            previous?.uncaughtException(thread, e)
        }
    }
}
