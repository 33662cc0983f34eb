package app.system

import android.app.usage.UsageStatsManager
import android.content.Context
import android.os.Build

/** System facts about this app. */
class SystemStatus(private val context: Context) {
    /** The app's standby bucket, or null before API 28. */
    val appStandbyBucket: Int?
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            (context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager).appStandbyBucket
        } else null
}
