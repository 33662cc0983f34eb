package app.player

import android.telephony.TelephonyManager

/** The telephony view of the SIM whose mobile data the video test runs over, if any. */
class PlayerFactory(val telephonyManager: TelephonyManager?) {

    /** The mobile network type's number (TelephonyManager.NETWORK_TYPE_*), or "" without access. */
    fun networkType(): String = try {
        telephonyManager?.dataNetworkType?.toString() ?: ""
    } catch (e: SecurityException) {
        ""
    }
}
