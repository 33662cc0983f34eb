package crash

/** Reports caught errors to the crash service. */
interface CrashReporter
