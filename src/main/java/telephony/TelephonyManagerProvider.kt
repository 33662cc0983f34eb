package telephony

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import cellinfo.CellInfoCache
import java.util.concurrent.Executor

/** The telephony manager of each active SIM, which SIM is active, and the radio view of the default one. */
class TelephonyManagerProvider(private val context: Context, private val executor: Executor) {
    val defaultManager: TelephonyManager? =
        context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
    private var caches: Map<Int, CellInfoCache> = emptyMap()

    /** The active SIMs; empty when the subscriptions can't be read. */
    @SuppressLint("MissingPermission")
    private fun subscriptions(): List<SubscriptionInfo> = try {
        (context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager?)
            ?.activeSubscriptionInfoList.orEmpty()
    } catch (e: SecurityException) {
        emptyList()
    }

    /** Keyed by SIM slot; the default manager alone when the subscriptions can't be read. */
    fun getTelephonyManagers(): Map<Int, TelephonyManager> {
        val manager = defaultManager ?: return emptyMap()
        val subscriptions = subscriptions()
        if (subscriptions.isEmpty()) return mapOf(SubscriptionManager.DEFAULT_SUBSCRIPTION_ID to manager)
        return subscriptions.associate { it.simSlotIndex to manager.createForSubscriptionId(it.subscriptionId) }
    }

    /** The default data SIM's view over its cache in [cellInfoCaches] (the caches that StartCollectionCommand starts). */
    @Synchronized
    fun cellInfoProvider(): CellInfoProvider {
        val all = cellInfoCaches
        val cache = caches[subscriptionId()] ?: all.firstOrNull()
        return CellInfoProvider(cache?.manager ?: defaultManager, cache)
    }

    /**
     * One cell-info cache per active SIM, keyed by subscription and read anew on each call: a SIM
     * that stays keeps its cache, a SIM that comes gets a new one.
     */
    val cellInfoCaches: List<CellInfoCache>
        @Synchronized get() {
            val manager = defaultManager ?: return emptyList()
            val ids = subscriptions().map { it.subscriptionId }.ifEmpty { listOf(SubscriptionManager.DEFAULT_SUBSCRIPTION_ID) }
            caches = ids.associateWith { id ->
                caches[id] ?: CellInfoCache(
                    if (id == SubscriptionManager.DEFAULT_SUBSCRIPTION_ID) manager else manager.createForSubscriptionId(id), executor
                )
            }
            return caches.values.toList()
        }

    /** The default data subscription; DEFAULT_SUBSCRIPTION_ID below API 24. */
    fun subscriptionId(): Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        SubscriptionManager.getDefaultDataSubscriptionId() else SubscriptionManager.DEFAULT_SUBSCRIPTION_ID

    /** Whether the SIM in [slotId] holds the default data subscription; null below API 29, where the slot can't be read. */
    fun isActive(slotId: Int): Boolean? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        SubscriptionManager.getSlotIndex(subscriptionId()) == slotId else null
}
