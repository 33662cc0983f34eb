/*
 * Builds a job scheduling configuration from a clock and one policy per priority: DEFAULT gets
 * delta 30000, HIGHEST 1000, and VERY_LOW 86400000 with an unmetered network and an idle device
 * required. All three cap maxAllowedDelay at 86400000, the number of milliseconds in a day. The
 * constructor chosen only decides where the clock comes from, and get() builds a fresh
 * DefaultJobConfig on every call.
 */
package app.jobs

import config.DataUsageLimitsRepository
import config.ConfigProvider
import reporting.CrashReporter
import inject.Provider
import scheduling.DefaultJobConfig
import scheduling.JobConfig
import scheduling.JobPolicy
import time.Clock
import time.ClockFactory
import transport.Priority
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet

class JobConfigProvider : ConfigProvider<Any> {

    /**
     * Holds whichever object its constructor received; get() draws a clock from it only when it is
     * a Provider.
     */
    @JvmField
    val dependency: Any

    constructor() {
        dependency = ClockFactory.InstanceHolder.INSTANCE
    }

    constructor(dataUsageLimitsRepository: DataUsageLimitsRepository) {
        dependency = dataUsageLimitsRepository
    }

    constructor(crashReporter: CrashReporter) {
        dependency = crashReporter
    }

    override fun get(): Any {
        // A dependency that provides no clock (the repository or the crash reporter) gets the
        // system clock of the no-argument form.
        val clock = ((dependency as? Provider<*>) ?: ClockFactory.InstanceHolder.INSTANCE).get() as Clock?
        val policies = HashMap<Priority, JobConfig.Policy>()

        val defaultPolicy = JobPolicy.Builder()
        val defaultFlags = Collections.emptySet<JobConfig.Flag>()
        if (defaultFlags == null) {
            throw NullPointerException("Null flags")
        }
        defaultPolicy.flags = defaultFlags
        defaultPolicy.delta = 30000L
        defaultPolicy.maxAllowedDelay = 86400000L
        policies[Priority.DEFAULT] = defaultPolicy.build()

        val highestPolicy = JobPolicy.Builder()
        val highestFlags = Collections.emptySet<JobConfig.Flag>()
        if (highestFlags == null) {
            throw NullPointerException("Null flags")
        }
        highestPolicy.flags = highestFlags
        highestPolicy.delta = 1000L
        highestPolicy.maxAllowedDelay = 86400000L
        policies[Priority.HIGHEST] = highestPolicy.build()

        val veryLowPolicy = JobPolicy.Builder()
        val veryLowEmptyFlags = Collections.emptySet<JobConfig.Flag>()
        if (veryLowEmptyFlags == null) {
            throw NullPointerException("Null flags")
        }
        veryLowPolicy.flags = veryLowEmptyFlags
        veryLowPolicy.delta = 86400000L
        veryLowPolicy.maxAllowedDelay = 86400000L
        val veryLowFlags = Collections.unmodifiableSet(
            HashSet(Arrays.asList(JobConfig.Flag.NETWORK_UNMETERED, JobConfig.Flag.DEVICE_IDLE))
        )
        if (veryLowFlags == null) {
            throw NullPointerException("Null flags")
        }
        // This second assignment replaces the empty set given above, so VERY_LOW ends up with both
        // flags.
        veryLowPolicy.flags = veryLowFlags
        policies[Priority.VERY_LOW] = veryLowPolicy.build()

        // The clock is checked only after all policies are built; a provider that yields null
        // makes get() throw here.
        if (clock == null) {
            throw NullPointerException("missing required property: clock")
        }
        // Every priority needs its own policy
        if (policies.keys.size < Priority.values().size) {
            // Three priorities are filled in above, so a fourth Priority constant without a policy
            // here makes get() throw.
            throw IllegalStateException("Not all priorities have been configured")
        }
        HashMap<Any, Any>()
        return DefaultJobConfig(clock, policies)
    }
}
