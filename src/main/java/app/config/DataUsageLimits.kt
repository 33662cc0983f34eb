package app.config

import app.secrets.AppStatusMode

/**
 * Both limits default to zero, and the mode defaults to DefaultAppStatusMode.
 */
data class DataUsageLimits(
    val kilobytes: Long = 0L,

    val days: Long = 0L,

    val appStatusMode: AppStatusMode = DefaultAppStatusMode
)
