package phonestate

import android.telephony.TelephonyManager

/** The telephony view of the SIM whose mobile data the video test runs over, if any. */
class PhoneStateInfo(val telephonyManager: TelephonyManager?) {

    /** The view of one SIM's phone state; the other sources stay with the locator. */
    constructor(
        phoneStateRepository: telephony.CellInfoProvider,
        telephonyStatus: telephony.TelephonyManagerProvider,
        configRepository: app.storage.SettingsStore,
        deviceSdk: device.info.DeviceSdk,
        cellStatus: cellinfo.CellInfoResolver.Factory,
    ) : this(phoneStateRepository.telephonyManager)

    /** The mobile network type's number (TelephonyManager.NETWORK_TYPE_*), or "" without access. */
    fun networkType(): String = try {
        telephonyManager?.dataNetworkType?.toString() ?: ""
    } catch (e: SecurityException) {
        ""
    }
}
