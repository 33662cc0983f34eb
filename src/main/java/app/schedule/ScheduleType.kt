package app.schedule

/** How a task's schedule is kept: in a rolling window of time, or on the events of its triggers. */
enum class ScheduleType {
    ROLLING_WINDOW,
    EVENT_BASED;

    companion object {
        @JvmStatic
        fun from(name: String): ScheduleType = values().firstOrNull { it.name == name } ?: ROLLING_WINDOW
    }
}
