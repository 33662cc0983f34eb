/*
 * Builds CellInfoProvider instances for the currently active SIM slot, wiring each one to services
 * taken from a ServiceLocator and to one of the shared CellInfoCache entries. currentTelephonyInfo
 * picks the slot and manager. selectRepository picks the cache by comparing providers built from
 * both managers. createTelephonyInfo does the wiring. The class holds one untyped dependency set
 * by whichever constructor ran, and every provider-building method reads it as a ServiceLocator; a
 * static helper also opens GET connections.
 */
package telephony

import android.telephony.TelephonyManager
import android.util.SparseArray
import app.monitor.ConfigRepositoryImpl
import network.TrafficStatTagger
import device.info.ServiceLocator
import cellinfo.CellInfoCache
import cellinfo.CellInfoResolver
import reporting.CrashReporter
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection

/** Constructs per-SIM views over the shared repository. */
class TelephonyInfoFactory {
    /**
     * Only the ServiceLocator constructor makes the provider-building methods usable; after any
     * other constructor the cast in services throws ClassCastException.
     */
    @JvmField
    val dependency: Any

    constructor(serviceLocator: ServiceLocator) {
        dependency = serviceLocator
    }

    constructor(trafficStatTagger: TrafficStatTagger) {
        dependency = trafficStatTagger
    }

    constructor(crashReporter: CrashReporter) {
        dependency = crashReporter
    }

    constructor() {
        dependency = SparseArray<Any>()
    }

    constructor(settingsProvider: app.storage.SettingsStore) {
        dependency = settingsProvider
    }

    fun telephonyInfo(): CellInfoProvider = currentTelephonyInfo()

    private val services: ServiceLocator
        get() = dependency as ServiceLocator

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun openConnection(url: String): HttpURLConnection {
            // The connection is already connected on return, and connect or read stalls longer
            // than 60 seconds surface as IOException subclasses.
            val connection: HttpURLConnection =
                if (url.startsWith("https")) {
                    // URLs starting with "https" are cast to HttpsURLConnection; any other URL
                    // must yield an HttpURLConnection or the cast throws.
                    URL(url).openConnection() as HttpsURLConnection
                } else {
                    URL(url).openConnection() as HttpURLConnection
                }
            connection.requestMethod = "GET"
            connection.connectTimeout = 60000
            connection.readTimeout = 60000
            connection.connect()
            return connection
        }
    }

    /**
     * Each call creates a new CellInfoResolver bound to the given cache, and the telephony
     * provider serves as both SIM state source and activity checker; the configuration repository
     * must be a ConfigRepositoryImpl for the polling config lookup.
     */
    fun createTelephonyInfo(tm: TelephonyManager?,cellRepository: CellInfoCache, slotId: Int): CellInfoProvider {
        return CellInfoProvider(
            sdk = services.deviceSdk(),
            appInfo = services.appInfo(),
            telephonyManager = tm,
            simStateRepository = services.telephonyProvider(),
            simActivityChecker = services.telephonyProvider(),
            cellInfoRepository = cellRepository,
            networkTracker = services.networkTracker(),
            cellInfoResolver = services.cellInfoResolverFactory().let { factory ->
                CellInfoResolver(
                    cellRepository,
                    factory.telemetryClient,
                    factory.settingsStore,
                    factory.deviceSdk,
                    factory.timingSource
                )
            },
            cellRegistry = services.cellInfoCaches(),
           initialSlotId =  slotId,
            config = (services.configRepository() as ConfigRepositoryImpl).state.settings.pollingConfig,
            contentResolver = services.context().contentResolver
        )
    }

    fun currentTelephonyInfo(): CellInfoProvider {
        // Slots whose isActive returns null count as inactive; the first slot in map order that
        // reports true wins.
        val activeEntry = services.telephonyProvider().getTelephonyManagers().entries.firstOrNull { (slotId, _) ->
            services.telephonyProvider().isActive(slotId) == true
        }
        // With no active slot, the default manager and subscriptionId are used instead.
        val telMgr = activeEntry?.value ?: services.telephonyProvider().defaultManager
        val slotId = activeEntry?.key ?: services.telephonyProvider().subscriptionId()

        // The else branch is only reached when the default manager is null too, so that provider
        // gets a null manager and the first cache, which throws NoSuchElementException on an empty
        // cache list.
        return if(telMgr !=null) {
            createTelephonyInfo(
                telMgr,
                selectRepository(
                    slotId,
                    telMgr,
                    services.cellInfoCaches()
                ),
                slotId
            )
        }
        else createTelephonyInfo(
            services.telephonyProvider().defaultManager,
            services.cellInfoCaches().first(),
            slotId
        )
    }

    /**
     * Returns the first cache whose telephony info, built from its own manager, matches the info built
     * from [currentTelephonyManager]; falls back to the first cache.
     */
    fun selectRepository(slotId:Int, currentTelephonyManager: TelephonyManager?, caches: List<CellInfoCache>): CellInfoCache {
        // Example: given caches A and B, where A differs only in cellId and B matches on every
        // field, B is returned; with a null current manager no cache matches and A is used.
        return caches.firstOrNull { cache ->
            val currentInfo = createTelephonyInfo(currentTelephonyManager, cache, slotId)
            val cacheInfo =createTelephonyInfo(cache.manager, cache, slotId)
            // Both providers are built before this check, even when the manager is null.
            if(currentTelephonyManager == null) return@firstOrNull false
            // Reads of dataState that throw SecurityException count as DATA_UNKNOWN on both sides.
            // Because the Elvis operator binds tighter than ==, a null manager compares as
            // DATA_ACTIVITY_NONE or DATA_UNKNOWN rather than as null.
            currentInfo.signalType() == cacheInfo.signalType() &&
                    currentInfo.telephonyManager?.simCountryIso ==  cacheInfo.telephonyManager?.simCountryIso &&
                    currentInfo.operatorKey() == cacheInfo.operatorKey() &&
                    currentInfo.telephonyManager?.simOperatorName == cacheInfo.telephonyManager?.simOperatorName &&
                    currentInfo.telephonyManager?.dataActivity ?: TelephonyManager.DATA_ACTIVITY_NONE ==  cacheInfo.telephonyManager?.dataActivity ?: TelephonyManager.DATA_ACTIVITY_NONE &&
                    currentInfo.cellId() == cacheInfo.cellId() &&
                    (try { currentInfo.telephonyManager?.dataState ?: TelephonyManager.DATA_UNKNOWN } catch (e: SecurityException) { TelephonyManager.DATA_UNKNOWN }) == (try { cacheInfo.telephonyManager?.dataState ?: TelephonyManager.DATA_UNKNOWN } catch (e: SecurityException) { TelephonyManager.DATA_UNKNOWN }) &&
                    currentInfo.mcc() == cacheInfo.mcc() &&
                    currentInfo.mnc() == cacheInfo.mnc() &&
                    currentInfo.lac() == cacheInfo.lac() &&
                    currentInfo.trackingAreaCode() == cacheInfo.trackingAreaCode()
        } ?: caches.first()
    }
}
