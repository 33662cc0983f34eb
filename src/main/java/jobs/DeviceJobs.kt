/*
 * Declares seven ResultJob subclasses, each passing its JobType name and the id factory to
 * ResultJob and building a JSONObject in result(). Two of them change state while they report:
 * TrimDatabaseTablesJob deletes stored results, and WifiScanJob records when it read the scan
 * list.
 */
package jobs

import android.app.AlarmManager
import android.app.Application
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Process
import app.location.LocationProvider
import app.monitor.TaskStorage
import app.speedtest.throughput.ConnectionRepository
import app.stats.StatsReader
import app.storage.SettingsStore
import app.usage.DataUsageReader
import app.usage.Direction
import app.usage.JobIdFactory
import app.usage.Metric
import app.usage.NetworkType
import checker.PermissionChecker
import com.raltatia.sdk.domain.InjectionHelper
import config.DataUsageLimitsMapper
import data.SchedulerInfoRepository
import device.info.AppInfo
import device.info.DeviceSdk
import org.json.JSONObject
import app.storage.DateTimeRepository
import repository.WifiScanInfoRepository
import telephony.TelephonyInfoFactory
import java.lang.reflect.Modifier

/** The day's report: build, app, permissions, the app's traffic and the next alarm. */
class DailyJob(
    private val appInfo: AppInfo,
    private val deviceSdk: DeviceSdk,
    private val databaseVersion: Int,
    private val dateTimeRepository: DateTimeRepository,
    private val serviceWrapper: TelephonyInfoFactory,
    private val permissionsRepository: PermissionChecker,
    private val alarmManager: AlarmManager,
    private val statsReader: StatsReader,
    private val settingsProvider: SettingsStore,
    private val mappingUtils: DataUsageLimitsMapper,
    private val fragmentHelper: InjectionHelper,
    private val connectionRepository: ConnectionRepository,
    jobIdFactory: JobIdFactory,
) : ResultJob(JobType.DAILY.name, jobIdFactory) {
    /**
     * Process.myUid() limits the byte total to this app's uid. nextAlarmClock is null when no
     * alarm clock is set, and then next_alarm is left out.
     */
    override fun result(): JSONObject = JSONObject()
        .put("sdk_int", deviceSdk.sdkVersion)
        .put("database_version", databaseVersion)
        .put("first_install_time", appInfo.getFirstInstallTime())
        .put("location_permission", permissionsRepository.hasLocationPermission())
        .put("app_bytes", statsReader.totalBytes(Process.myUid()))
        .put("next_alarm", alarmManager.nextAlarmClock?.triggerTime)
        .put("sdk_enabled", settingsProvider.isSdkEnabled())
}

/** The build's fields, read by reflection. */
class ReflectionJob(
    private val application: Application,
    private val dateTimeRepository: DateTimeRepository,
    private val deviceSdk: DeviceSdk,
    private val appInfo: AppInfo,
    private val databaseVersion: Int,
    jobIdFactory: JobIdFactory,
) : ResultJob(JobType.REFLECTION.name, jobIdFactory) {
    override fun result(): JSONObject {
        val build = JSONObject()
        // getFields returns public fields only, and the filter keeps static String ones, so int
        // fields like SDK_INT are skipped. get(null) works because the fields are static, and a
        // null value drops its key.
        Build::class.java.fields.filter { Modifier.isStatic(it.modifiers) && it.type == String::class.java }
            .forEach { build.put(it.name, it.get(null)) }
        // The build fields sit in their own nested object under "build", so they cannot clash with
        // database_version.
        return JSONObject().put("build", build).put("database_version", databaseVersion)
    }
}

/** Drops job results older than a week. */
class TrimDatabaseTablesJob(
    private val databaseRepository: TaskStorage,
    private val dateTimeRepository: DateTimeRepository,
    jobIdFactory: JobIdFactory,
) : ResultJob(JobType.TRIM_DATABASE_TABLES.name, jobIdFactory) {
    override fun result(): JSONObject {
        // With now = 1,000,000,000 ms, oldest is 1,000,000,000 − 604,800,000 = 395,200,000.
        val oldest = dateTimeRepository.getCurrentTimeMillis() - RETENTION_MS
        // Rows stamped exactly at oldest are kept. Deletion happens inside count, and a row counts
        // only if its id is non-null and deleteResult returns 1. A null id yields null, which is
        // not 1, so that row is neither deleted nor counted.
        val trimmed = databaseRepository.allResults().filter { it.time < oldest }
            .count { row -> row.id?.let { databaseRepository.deleteResult(it) } == 1 }
        return JSONObject().put("trimmed", trimmed)
    }

    companion object {
        /**
         * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which is one week, computed as a Long.
         */
        const val RETENTION_MS = 7L * 24 * 60 * 60 * 1000
    }
}

/** The device's mobile and Wi-Fi traffic counters now. */
class LowDataTransferJob(
    private val dataUsageRepository: DataUsageReader,
    private val dateTimeRepository: DateTimeRepository,
    jobIdFactory: JobIdFactory,
) : ResultJob(JobType.LOW_DATA_TRANSFER.name, jobIdFactory) {
    override fun result(): JSONObject {
        val result = JSONObject()
        // Writes one key per pair of NetworkType and Direction entries. For example, CELL with RX
        // gives "cell_rx_bytes", so the key count is the product of the two enums' sizes.
        for (type in NetworkType.entries) for (direction in Direction.entries) {
            result.put("${type.name.lowercase()}_${direction.name.lowercase()}_bytes", dataUsageRepository.read(type, direction, Metric.BYTES))
        }
        return result
    }
}

/** What the shared job data holds: the ids and each one's host and IP. */
class SchedulerInfoJob(
    jobIdFactory: JobIdFactory,
    private val schedulerInfoRepository: SchedulerInfoRepository,
    private val dateTimeRepository: DateTimeRepository,
) : ResultJob(JobType.SCHEDULER_INFO.name, jobIdFactory) {
    /**
     * Only the number of ids is reported, not the hosts or IPs behind them.
     */
    override fun result(): JSONObject =
        JSONObject().put("entries", schedulerInfoRepository.ids().size)
}

/** The connection that the device is on now. */
class FlushConnectionInfoJob(
    private val dateTimeRepository: DateTimeRepository,
    private val connectionRepository: ConnectionRepository,
    jobIdFactory: JobIdFactory,
    private val appInfo: AppInfo,
    private val deviceSdk: DeviceSdk,
    private val databaseVersion: Int,
) : ResultJob(JobType.FLUSH_CONNECTION_INFO.name, jobIdFactory) {
    override fun result(): JSONObject {
        // When peekTask returns null, both keys are dropped, which leaves an empty object.
        val connection = connectionRepository.peekTask()
        return JSONObject().put("connection_id", connection?.id).put("connection_start", connection?.startTime)
    }
}

/** The access points of the last Wi-Fi scan, where the app may read them. */
class WifiScanJob(
    private val dateTimeRepository: DateTimeRepository,
    private val locationRepository: LocationProvider,
    private val permissionsRepository: PermissionChecker,
    private val wifiManager: WifiManager,
    private val deviceSdk: DeviceSdk,
    private val appInfo: AppInfo,
    private val databaseVersion: Int,
    jobIdFactory: JobIdFactory,
    private val connectionRepository: ConnectionRepository,
    private val wifiScanInfoRepository: WifiScanInfoRepository,
) : ResultJob(JobType.WIFI_SCAN.name, jobIdFactory) {
    override fun result(): JSONObject {
        // Without location permission, check throws IllegalStateException with this message.
        // Nothing is returned and lastScanTime is left as it was.
        check(permissionsRepository.hasLocationPermission()) { "No location permission for the scan results" }
        // A null list becomes empty, which gives access_points 0 and a null maximum, so
        // strongest_level is left out.
        val results = wifiManager.scanResults.orEmpty()
        // This stamps the time the list was read, not the time the scan ran.
        wifiScanInfoRepository.lastScanTime = dateTimeRepository.getCurrentTimeMillis()
        // Scan levels are in dBm, where the highest value is the strongest: −45 wins over −70.
        return JSONObject().put("access_points", results.size)
            .put("strongest_level", results.maxOfOrNull { it.level })
    }
}
