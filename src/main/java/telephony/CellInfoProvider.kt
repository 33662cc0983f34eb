/*
 * Answers radio questions for one SIM from a cell list that comes from the cache when it has
 * entries and from the telephony manager otherwise. serving() picks the first registered cell and
 * reads its radio type, cell id, MCC, MNC and area code, with sentinels turned into null. NR and
 * mmWave checks combine the cache's display override with the data network type. Nothing is cached
 * here: every getter reads the telephony state again.
 */
package telephony

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.os.Build
import android.telephony.CellIdentityNr
import android.telephony.CellInfo
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoNr
import android.telephony.CellInfoTdscdma
import android.telephony.CellInfoWcdma
import android.telephony.SubscriptionManager
import android.telephony.TelephonyDisplayInfo
import android.telephony.TelephonyManager
import app.network.NetworkGeneration
import app.servicestate.ServiceStateInfo.NrState
import app.storage.NetworkTracker
import cellinfo.CellInfoCache
import device.info.AppInfo
import device.info.DeviceSdk
import cellinfo.CellInfoResolver
import org.json.JSONObject

/**
 * One SIM's radio view: its cells, network type and 5G state, from the telephony manager and
 * what the cell-info cache last heard. [slotId] is the SIM slot the view belongs to.
 */
@SuppressLint("MissingPermission", "NewApi")
class CellInfoProvider(
    val telephonyManager: TelephonyManager?,
    val cellInfoCache: CellInfoCache?,
    val slotId: Int = SubscriptionManager.INVALID_SIM_SLOT_INDEX,
) {
    /** A SIM's view as TelephonyInfoFactory builds it. */
    @Suppress("UNUSED_PARAMETER")
    constructor(
        sdk: DeviceSdk, appInfo: AppInfo, telephonyManager: TelephonyManager?,
        simStateRepository: TelephonyManagerProvider, simActivityChecker: TelephonyManagerProvider,
        cellInfoRepository: CellInfoCache, networkTracker: NetworkTracker, cellInfoResolver: CellInfoResolver,
        cellRegistry: List<CellInfoCache>, initialSlotId: Int, config: JSONObject?, contentResolver: ContentResolver,
    ) : this(telephonyManager, cellInfoRepository, initialSlotId)

    /**
     * The SDK level is read once, when the provider is built.
     */
    val capabilities = Capabilities(Build.VERSION.SDK_INT)
    val serviceState = ServiceStateView()
    val cellInfoDetails = CellInfoDetails()

    class Capabilities(private val sdkInt: Int) {
        // JELLY_BEAN_MR1 is API 17 and JELLY_BEAN_MR2 is API 18.
        fun supportsCellInfo() = sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR1
        fun supportsWcdmaCellInfo() = sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR2
    }

    /** The cached cells, or the manager's own list when the cache holds none. */
    fun cellInfoList(): List<CellInfo>? {
        // The list is copied under the cache's lock, so the caller holds a snapshot that later
        // cache updates do not change.
        val cached = cellInfoCache?.let { synchronized(it.lock) { it.cellInfo.toList() } }
        // An absent or empty cache falls through to the manager's own list.
        if (!cached.isNullOrEmpty()) return cached
        return try {
            // A SecurityException, for example from a missing permission, gives null instead of
            // propagating.
            telephonyManager?.allCellInfo
        } catch (e: SecurityException) {
            null
        }
    }

    /**
     * Below API 29 this returns false without reading any cells, because CellInfoNr does not exist
     * there.
     */
    fun hasNrCell(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cellInfoList()?.any { it is CellInfoNr } == true

    /** The serving cell's radio, identity and area: the first registered cell in [cellInfoList]. */
    private class Serving(val type: String, val cellId: Long?, val mcc: String?, val mnc: String?, val lac: Int?, val tac: Int?)

    /**
     * Int.MAX_VALUE, the platform's "unavailable" value, and -1 both become null; for example a ci
     * of 2147483647 gives a null cellId.
     */
    private fun Int.known(): Int? = takeIf { it != Int.MAX_VALUE && it != -1 }

    /** mccString/mncString exist from API 28; before that the numbers are read. */
    private fun code(text: () -> String?, number: Int): String? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) text() else number.known()?.toString()

    private fun serving(): Serving? {
        // With no list or no registered cell the result is null, and every getter built on it
        // returns null.
        val cell = cellInfoList()?.firstOrNull { it.isRegistered } ?: return null
        // NR and TD-SCDMA cell classes exist only from API 29, so those branches need q.
        val q = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        return when {
            // LTE reports a tracking area code, so lac stays null.
            cell is CellInfoLte -> cell.cellIdentity.let {
                Serving("LTE", it.ci.known()?.toLong(), code({ it.mccString }, it.mcc), code({ it.mncString }, it.mnc), null, it.tac.known())
            }
            // GSM and WCDMA report a location area code, so tac stays null.
            cell is CellInfoGsm -> cell.cellIdentity.let {
                Serving("GSM", it.cid.known()?.toLong(), code({ it.mccString }, it.mcc), code({ it.mncString }, it.mnc), it.lac.known(), null)
            }
            cell is CellInfoWcdma -> cell.cellIdentity.let {
                Serving("WCDMA", it.cid.known()?.toLong(), code({ it.mccString }, it.mcc), code({ it.mncString }, it.mnc), it.lac.known(), null)
            }
            // For CDMA only the base station id is read; its MCC, MNC and area codes stay null.
            cell is CellInfoCdma -> Serving("CDMA", cell.cellIdentity.basestationId.known()?.toLong(), null, null, null, null)
            // cellIdentity is declared as the base CellIdentity, so it is cast to reach nci and
            // tac; an nci of Long.MAX_VALUE counts as unknown.
            q && cell is CellInfoNr -> (cell.cellIdentity as CellIdentityNr).let {
                Serving("NR", it.nci.takeIf { n -> n != Long.MAX_VALUE }, it.mccString, it.mncString, null, it.tac.known())
            }
            q && cell is CellInfoTdscdma -> cell.cellIdentity.let {
                Serving("TDSCDMA", it.cid.known()?.toLong(), it.mccString, it.mncString, it.lac.known(), null)
            }
            else -> null
        }
    }

    fun signalType(): String? = serving()?.type

    /** The network's MCC and MNC as the manager reports them. */
    fun operatorKey(): String? = telephonyManager?.networkOperator

    /**
     * Each of these getters calls serving() again, so values from separate calls can come from
     * different cell lists.
     */
    fun cellId(): Long? = serving()?.cellId

    fun mcc(): String? = serving()?.mcc

    fun mnc(): String? = serving()?.mnc

    fun lac(): Int? = serving()?.lac

    fun trackingAreaCode(): Int? = serving()?.tac

    /**
     * A null manager or a SecurityException both give NETWORK_TYPE_UNKNOWN.
     */
    fun getNetworkType(): Int = try {
        telephonyManager?.dataNetworkType ?: TelephonyManager.NETWORK_TYPE_UNKNOWN
    } catch (e: SecurityException) {
        TelephonyManager.NETWORK_TYPE_UNKNOWN
    }

    /**
     * Without a cache the override is NONE, so the NR checks depend only on the data network type.
     */
    private fun displayOverride() = cellInfoCache?.displayOverride ?: TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NONE

    inner class ServiceStateView {
        /** mmWave (5G+) shows as the NR_ADVANCED display override. */
        fun isMmwaveAvailable(): Boolean = displayOverride() == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED
    }

    inner class CellInfoDetails {
        /**
         * Types not listed here, including NETWORK_TYPE_UNKNOWN, map to null.
         */
        fun getNetworkGeneration(networkType: Int): NetworkGeneration? = when (networkType) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM ->
                NetworkGeneration.TWO_G
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP,
            TelephonyManager.NETWORK_TYPE_TD_SCDMA -> NetworkGeneration.THREE_G
            // IWLAN is counted as 4G, the same as LTE.
            TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> NetworkGeneration.FOUR_G
            TelephonyManager.NETWORK_TYPE_NR -> NetworkGeneration.FIVE_G
            else -> null
        }

        /** The NR state: CONNECTED while an NR (NSA or 5G+) display override or an NR data network shows, else null. */
        fun getDataRestriction(): Int? = when {
            // The network type is checked only when neither override matches; for example, LTE
            // data with an NR_NSA override gives CONNECTED, and LTE with override NONE gives null.
            displayOverride() == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA ||
                displayOverride() == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED ||
                getNetworkType() == TelephonyManager.NETWORK_TYPE_NR -> NrState.CONNECTED.value
            else -> null
        }

        /**
         * Gives the same answer as serviceState.isMmwaveAvailable().
         */
        fun isMmWaveEnabled(): Boolean = serviceState.isMmwaveAvailable()
    }
}
