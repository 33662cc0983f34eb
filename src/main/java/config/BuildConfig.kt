package config

object BuildConfig {
    /** Lowest API level on which scheduled tests run (JobScheduler, API 21). */
    const val MIN_API_LEVEL_TO_RUN_SCHEDULED_TEST = 21
}
