package schedule

import app.schedule.ScheduleType

/**
 * When a task runs: first at [startTimeMs], again every [repeatPeriodMs] when that is set.
 * [mode] marks a manual run; [skipScheduling] tasks run only when a command schedules them.
 */
data class Schedule(
    val startTimeMs: Long = 0L,
    val type: ScheduleType = ScheduleType.ROLLING_WINDOW,
    val repeatPeriodMs: Long = 0L,
    val mode: Boolean = false,
    val isExpedited: Boolean = false,
    val skipScheduling: Boolean = false,
    val lastExecutionTime: Long = 0L,
)
