package device.info

import common.LanguageInfo
import hardware.ScreenInfo
import hardware.StorageInfo
import installation.InstallationInfoRepository
import memory.RamInfo
import checker.PermissionChecker
import telephony.TelephonyInfoFactory as TelephonyFactory
import app.storage.SettingsStore as ConfigRepository
import app.storage.DateTimeRepository
import app.location.LocationProvider as LocationRepository
import security.SecureInfoRepository
import telephony.CellInfoProvider as TelephonyInfo

/**
 * This holds the device info sources; apart from deviceManager it only stores what it is given.
 */
class DeviceInfoProvider(
    val deviceHardware: DeviceIdentifiers,
    telephonyFactory: TelephonyFactory,
    val parentApplication: AppInfo,
    val dateTimeRepository: DateTimeRepository,
    val installationInfoRepository: InstallationInfoRepository,
    val configRepository: ConfigRepository,
    val secureInfoRepository: SecureInfoRepository,
    val permissionChecker: PermissionChecker,
    val locationRepository: LocationRepository,
    val slotIndex: Int,
    val ramInfo: RamInfo,
    val storageInfo: StorageInfo,
    val languageInfo: LanguageInfo,
    val screenInfo: ScreenInfo,
) {

    /**
     * Created once during construction; it may be null, so readers must cope with absent telephony
     * info.
     */
    val deviceManager: TelephonyInfo? = telephonyFactory.currentTelephonyInfo()

}
