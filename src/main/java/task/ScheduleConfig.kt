package task

/** When a task runs: its first delay, repeat period and count, spacing and schedule type. */
data class ScheduleConfig(
    val initialDelayInMs: Long = 0L,
    val repeatPeriodInMs: Long = 0L,
    val repeatCount: Int = -1,
    val backoffEnabled: Boolean = false,
    val manualExecution: Boolean = false,
    val consentRequired: Boolean = true,
    val scheduleType: String = "ROLLING_WINDOW",
    val spacingDelayInMs: Long = 0L
)
