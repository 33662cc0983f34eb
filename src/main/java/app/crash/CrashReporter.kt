package app.crash

/** The SDK's crash reporter under the name the schedulers import. */
typealias CrashReporter = reporting.CrashReporter
