package startup

import android.content.Context
import repository.DateTimeRepository

/** What the SDK process records when it starts: its report key and start time. */
data class StartupInfo(val reportKey: String, val startedAtMs: Long)

class StartupInfoFactory(private val dateTimeRepository: DateTimeRepository) {
    fun create(reportKey: String) = StartupInfo(reportKey, dateTimeRepository.getCurrentTimeMillis())
}

/** Keeps the last start-up record in the SDK's preferences. */
class StartupInfoRepository(private val context: Context) {
    private val prefs get() = context.getSharedPreferences("raltatia_sdk_startup", Context.MODE_PRIVATE)

    fun save(info: StartupInfo) {
        prefs.edit().putString("report_key", info.reportKey).putLong("started_at", info.startedAtMs).apply()
    }
}
