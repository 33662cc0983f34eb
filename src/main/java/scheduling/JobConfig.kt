package scheduling

import time.Clock
import transport.Priority

/** How soon and under which conditions queued work of each priority runs. */
abstract class JobConfig {
    abstract val clock: Clock
    abstract val policies: Map<Priority, Policy>

    enum class Flag { NETWORK_UNMETERED, DEVICE_IDLE }

    /** Wait [delta] ms between attempts, never more than [maxAllowedDelay] ms, under [flags]. */
    class Policy(val delta: Long, val maxAllowedDelay: Long, val flags: Set<Flag>)
}

class DefaultJobConfig(override val clock: Clock, override val policies: Map<Priority, JobConfig.Policy>) : JobConfig()

class JobPolicy {
    class Builder {
        var flags: Set<JobConfig.Flag>? = null
        var delta: Long? = null
        var maxAllowedDelay: Long? = null

        fun build() = JobConfig.Policy(
            delta ?: throw IllegalStateException("Missing required properties: delta"),
            maxAllowedDelay ?: throw IllegalStateException("Missing required properties: maxAllowedDelay"),
            flags ?: throw IllegalStateException("Missing required properties: flags")
        )
    }
}
