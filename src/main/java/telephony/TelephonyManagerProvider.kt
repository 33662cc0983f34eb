package telephony

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import cellinfo.CellInfoCache
import java.util.concurrent.Executor

/** The telephony manager of each active SIM, which SIM is active, and the radio view of the default one. */
class TelephonyManagerProvider(private val context: Context, private val executor: Executor) {
    val defaultManager: TelephonyManager? =
        context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
    private val cellInfoCache by lazy { CellInfoCache(defaultManager, executor) }

    /** Keyed by SIM slot; the default manager alone when the subscriptions can't be read. */
    @SuppressLint("MissingPermission")
    fun getTelephonyManagers(): Map<Int, TelephonyManager> {
        val manager = defaultManager ?: return emptyMap()
        val subscriptions = try {
            (context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager?)
                ?.activeSubscriptionInfoList
        } catch (e: SecurityException) {
            null
        }
        if (subscriptions.isNullOrEmpty()) return mapOf(SubscriptionManager.DEFAULT_SUBSCRIPTION_ID to manager)
        return subscriptions.associate { it.simSlotIndex to manager.createForSubscriptionId(it.subscriptionId) }
    }

    fun cellInfoProvider(): CellInfoProvider = CellInfoProvider(defaultManager, cellInfoCache)

    /** One cell-info cache per SIM's manager, built once. */
    val cellInfoCaches: List<CellInfoCache> by lazy { getTelephonyManagers().values.map { CellInfoCache(it, executor) } }

    /** The default data subscription; DEFAULT_SUBSCRIPTION_ID below API 24. */
    fun subscriptionId(): Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        SubscriptionManager.getDefaultDataSubscriptionId() else SubscriptionManager.DEFAULT_SUBSCRIPTION_ID

    /** Whether the SIM in [slotId] holds the default data subscription; null below API 29, where the slot can't be read. */
    fun isActive(slotId: Int): Boolean? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        SubscriptionManager.getSlotIndex(subscriptionId()) == slotId else null
}
