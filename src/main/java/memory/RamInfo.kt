package memory

import android.app.ActivityManager

/** The device's memory, read through the activity manager. */
class RamInfo(val activityManager: ActivityManager)
