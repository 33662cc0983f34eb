package telephony

import android.annotation.SuppressLint
import android.content.Context
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import cellinfo.CellInfoCache
import java.util.concurrent.Executor

/** The telephony manager of each active SIM, and the radio view of the default one. */
class TelephonyManagerProvider(private val context: Context, private val executor: Executor) {
    private val defaultManager: TelephonyManager? =
        context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
    private val cellInfoCache by lazy { CellInfoCache(defaultManager, executor) }

    /** Keyed by subscription id; the default manager alone when the subscriptions can't be read. */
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
        return subscriptions.associate { it.subscriptionId to manager.createForSubscriptionId(it.subscriptionId) }
    }

    fun cellInfoCaches(): List<CellInfoCache> = listOf(cellInfoCache)

    fun cellInfoProvider(): CellInfoProvider = CellInfoProvider(defaultManager, cellInfoCache)
}
