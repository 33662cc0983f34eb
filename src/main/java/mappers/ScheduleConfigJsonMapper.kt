package mappers

import reporting.CrashReporter

/** Holds the reporter for schedule JSON errors; JobSpecCodec reads and writes the schedule. */
class ScheduleConfigJsonMapper(val crashReporter: CrashReporter)
