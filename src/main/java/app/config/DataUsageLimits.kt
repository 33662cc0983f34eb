package app.config

import app.secrets.AppStatusMode
import app.secrets.AppStatusModeDefaults

/**
 * Both limits default to zero, and the mode defaults to AppStatusModeDefaults.DEFAULT.
 */
data class DataUsageLimits(
    val kilobytes: Long = 0L,

    val days: Long = 0L,

    val appStatusMode: AppStatusMode = AppStatusModeDefaults.DEFAULT
)
