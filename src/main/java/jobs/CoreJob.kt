/*
 * Builds one flat JSON snapshot of the device for the CORE job type, reading each injected source
 * once, in the order of the put chain, whenever result() is called. ResultJob receives the type's
 * name and the id factory, and result() is the only code here. Each value comes straight from a
 * tracker, a platform service or a repository, with no caching between calls. A value that comes
 * back null, such as no current connection task or no first cell provider, is dropped by
 * org.json's put, so that key is left out of the object.
 */
package jobs

import android.app.Application
import android.media.AudioManager
import apiclient.FiveGFieldDataCollectorFactory
import app.fusedlocation.ConfigMapper
import app.location.LocationProvider
import app.speedtest.throughput.ConnectionRepository
import app.stats.TaskStatsFactory
import app.storage.NetworkTracker
import app.storage.SettingsStore
import app.system.SystemStatus
import app.usage.DataUsageTracker
import app.usage.Direction
import app.usage.JobIdFactory
import app.usage.Metric
import app.usage.NetworkType
import checker.PermissionChecker
import device.info.AppInfo
import device.info.ContentProviderInfo
import device.info.DeviceSdk
import hardware.StorageInfo
import json.NetworkRegistrationInfoJson
import listeners.PlayerVideoEventListenerFactory
import memory.RamInfo
import org.json.JSONObject
import app.storage.DateTimeRepository
import repository.DevicePublicIpRepository
import status.BatteryStatus
import status.DhcpStatus
import status.ScreenStatus
import telephony.CellInfoProvider
import telephony.TelephonyInfoFactory
import telephony.TelephonyManagerProvider
import android.net.wifi.WifiManager

/** The device's state now: build, app, network, battery, screen, audio and data usage. */
class CoreJob(
    private val deviceSdk: DeviceSdk,
    private val buildInfo: DeviceSdk,
    private val appInfo: AppInfo,
    private val locationRepository: LocationProvider,
    private val networkRepository: NetworkTracker,
    private val taskStatsStore: TaskStatsFactory,
    private val phoneStateMonitor: TelephonyManagerProvider,
    private val cellInfoProviders: List<CellInfoProvider>,
    private val serviceWrapper: TelephonyInfoFactory,
    private val permissionsRepository: PermissionChecker,
    private val deviceSettings: ContentProviderInfo,
    private val databaseVersion: Int,
    private val settingsProvider: SettingsStore,
    private val fiveGFieldDataCollectorFactory: FiveGFieldDataCollectorFactory,
    private val wifiManager: WifiManager,
    private val dhcpStatus: DhcpStatus,
    private val dateTimeRepository: DateTimeRepository,
    private val networkStatus: NetworkTracker,
    private val batteryStatus: BatteryStatus,
    private val systemStatusRepository: SystemStatus,
    private val lteReflectionCollectorFactory: PlayerVideoEventListenerFactory,
    private val screenStatus: ScreenStatus,
    private val euiccInfo: ConfigMapper?,
    private val publicIpRepository: DevicePublicIpRepository,
    private val dataUsageCollector: DataUsageTracker,
    private val networkRegistrationInfoJson: NetworkRegistrationInfoJson,
    private val audioManager: AudioManager,
    private val connectionRepository: ConnectionRepository,
    private val deviceInfo: StorageInfo,
    private val systemInfo: RamInfo,
    private val application: Application,
    jobIdFactory: JobIdFactory,
) : ResultJob(JobType.CORE.name, jobIdFactory) {
    // Each put returns the same JSONObject, so the chain fills a single object. The public IPs are
    // joined into one string, so two entries become one comma-separated value with no spaces.
    override fun result(): JSONObject = JSONObject()
        .put("sdk_int", deviceSdk.sdkVersion)
        .put("package", application.packageName)
        .put("target_sdk", appInfo.getTargetSdk())
        .put("database_version", databaseVersion)
        .put("transport_type", networkStatus.transportType)
        .put("connection_id", connectionRepository.peekTask()?.id)
        .put("mobile_network_type", cellInfoProviders.firstOrNull()?.telephonyManager?.let {
            // Only the first cell provider is read. Reading dataNetworkType throws
            // SecurityException without phone-state permission, and that is caught as null so the
            // key is dropped instead of the whole result failing.
            try { it.dataNetworkType } catch (e: SecurityException) { null }
        })
        .put("wifi_enabled", wifiManager.isWifiEnabled)
        .put("battery_level", batteryStatus.level())
        .put("charging", batteryStatus.isCharging())
        .put("screen_on", screenStatus.isInteractive())
        .put("screen_locked", screenStatus.isLocked())
        .put("ringer_mode", audioManager.ringerMode)
        .put("location_permission", permissionsRepository.hasLocationPermission())
        .put("cell_rx_bytes", dataUsageCollector.readUsage(NetworkType.CELL, Direction.RX, Metric.BYTES))
        .put("cell_tx_bytes", dataUsageCollector.readUsage(NetworkType.CELL, Direction.TX, Metric.BYTES))
        .put("public_ips", publicIpRepository.publicIps().joinToString(","))
}
