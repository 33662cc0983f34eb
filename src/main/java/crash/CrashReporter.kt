package crash

/** The SDK's crash reporter under the name these callers import. */
typealias CrashReporter = reporting.CrashReporter
