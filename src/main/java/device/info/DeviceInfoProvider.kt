/*
 * Groups device, app, telephony, storage, locale and permission sources into one holder passed
 * around as a unit; its only derived value is the telephony info taken at construction.
 */
package device.info

import common.LanguageInfo
import hardware.ScreenInfo
import hardware.StorageInfo
import installation.InstallationInfoRepository
import memory.RamInfo
import checker.PermissionChecker
import telephony.TelephonyInfoFactory
import app.storage.SettingsStore
import app.storage.DateTimeRepository
import app.location.LocationProvider
import security.SecureInfoRepository
import telephony.CellInfoProvider

class DeviceInfoProvider(
    val deviceHardware: DeviceIdentifiers,
    telephonyFactory: TelephonyInfoFactory,
    val parentApplication: AppInfo,
    val dateTimeRepository: DateTimeRepository,
    val installationInfoRepository: InstallationInfoRepository,
    val configRepository: SettingsStore,
    val secureInfoRepository: SecureInfoRepository,
    val permissionChecker: PermissionChecker,
    val locationRepository: LocationProvider,
    val slotIndex: Int,
    val ramInfo: RamInfo,
    val storageInfo: StorageInfo,
    val languageInfo: LanguageInfo,
    val screenInfo: ScreenInfo,
) {

    /**
     * Computed once from the factory, which is not kept, so it stays fixed for this provider's
     * lifetime and may be null.
     */
    val deviceManager: CellInfoProvider? = telephonyFactory.currentTelephonyInfo()

}
