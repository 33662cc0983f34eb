package plans

import java.util.concurrent.ConcurrentHashMap
import throughput.TestPlan

/** The upload test plans known by key; the config that defines them puts them here. */
object TestPlans {
    @JvmField
    val plans: MutableMap<String, TestPlan> = ConcurrentHashMap()

    @JvmStatic
    fun find(key: String?): TestPlan? = key?.let { plans[it] }
}
