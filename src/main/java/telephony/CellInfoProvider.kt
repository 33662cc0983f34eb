package telephony

import android.annotation.SuppressLint
import android.os.Build
import android.telephony.CellInfo
import android.telephony.CellInfoNr
import android.telephony.TelephonyDisplayInfo
import android.telephony.TelephonyManager
import app.network.NetworkGeneration
import app.servicestate.ServiceStateInfo.NrState
import cellinfo.CellInfoCache

/**
 * One SIM's radio view: its cells, network type and 5G state, from the telephony manager and
 * what the cell-info cache last heard.
 */
@SuppressLint("MissingPermission", "NewApi")
class CellInfoProvider(val telephonyManager: TelephonyManager?, val cellInfoCache: CellInfoCache?) {
    val capabilities = Capabilities(Build.VERSION.SDK_INT)
    val serviceState = ServiceStateView()
    val cellInfoDetails = CellInfoDetails()

    class Capabilities(private val sdkInt: Int) {
        fun supportsCellInfo() = sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR1
        fun supportsWcdmaCellInfo() = sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR2
    }

    /** The cached cells, or the manager's own list when the cache holds none. */
    fun cellInfoList(): List<CellInfo>? {
        val cached = cellInfoCache?.let { synchronized(it.lock) { it.cellInfo.toList() } }
        if (!cached.isNullOrEmpty()) return cached
        return try {
            telephonyManager?.allCellInfo
        } catch (e: SecurityException) {
            null
        }
    }

    fun hasNrCell(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cellInfoList()?.any { it is CellInfoNr } == true

    fun getNetworkType(): Int = try {
        telephonyManager?.dataNetworkType ?: TelephonyManager.NETWORK_TYPE_UNKNOWN
    } catch (e: SecurityException) {
        TelephonyManager.NETWORK_TYPE_UNKNOWN
    }

    private fun displayOverride() = cellInfoCache?.displayOverride ?: TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NONE

    inner class ServiceStateView {
        /** mmWave (5G+) shows as the NR_ADVANCED display override. */
        fun isMmwaveAvailable(): Boolean = displayOverride() == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED
    }

    inner class CellInfoDetails {
        fun getNetworkGeneration(networkType: Int): NetworkGeneration? = when (networkType) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM ->
                NetworkGeneration.TWO_G
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP,
            TelephonyManager.NETWORK_TYPE_TD_SCDMA -> NetworkGeneration.THREE_G
            TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> NetworkGeneration.FOUR_G
            TelephonyManager.NETWORK_TYPE_NR -> NetworkGeneration.FIVE_G
            else -> null
        }

        /** The NR state: CONNECTED while an NR (NSA or 5G+) display override or an NR data network shows, else null. */
        fun getDataRestriction(): Int? = when {
            displayOverride() == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA ||
                displayOverride() == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED ||
                getNetworkType() == TelephonyManager.NETWORK_TYPE_NR -> NrState.CONNECTED.value
            else -> null
        }

        fun isMmWaveEnabled(): Boolean = serviceState.isMmwaveAvailable()
    }
}
