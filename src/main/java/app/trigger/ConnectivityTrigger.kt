package app.trigger

import app.tasks.Task
import app.model.ConnectionState
import app.monitor.NetworkStateDataSource
import app.monitor.Trigger

/**
 * Trigger with two modes of operation depending on the constructor used:
 * 1. App standby bucket: met while the current standby bucket value is not above the configured one.
 * 2. Network connected: checks whether the device is CONNECTED or DISCONNECTED.
 */
class ConnectivityTrigger : Trigger {

    /**
     * Internal mode flag.
     * 0 = app standby bucket check
     * 1 = network connected check
     */
    private val mode: Int
    private val dataSource: Any
    private val triggerTypeData: Any
    override val triggerType: TriggerKind

    /**
     * Constructor for the app standby bucket check.
     */
    constructor(
        dataSource: AppStandbyDataSource,
        appStandbyBucketTriggerType: AppStandbyBucketTriggerType
    ) : super(dataSource) {
        mode = 0
        this.dataSource = dataSource
        this.triggerTypeData = appStandbyBucketTriggerType
        triggerType = appStandbyBucketTriggerType.triggerType
    }

    /**
     * Constructor for the connectivity check:
     *
     * @param networkConnectedTriggerType Can be CONNECTED or DISCONNECTED.
     * - CONNECTED: True if either the active or the link state is CONNECTED.
     * - DISCONNECTED: True if both the active and the link state are DISCONNECTED.
     * @param dataSource The DataSource providing the connection states.
     */
    constructor(
        networkConnectedTriggerType: NetworkConnectedTriggerType,
        dataSource: NetworkStateDataSource
    ) : super(dataSource) {
        mode = 1
        this.dataSource = dataSource
        this.triggerTypeData = networkConnectedTriggerType
        triggerType = networkConnectedTriggerType.triggerType
    }

    /**
     * The core logic for determining if the trigger condition is met.
     * The logic depends on the configured mode (AppStandby Bucket vs. Network Connectivity).
     *
     * @param task The configuration object defining the trigger details.
     * @return true if the trigger condition is satisfied, false otherwise.
     */
    override fun isMet(task: Task): Boolean {
        // The casts below rely on mode matching the constructor used. Mode 0 always holds an
        // AppStandbyDataSource and AppStandbyBucketTriggerType, and mode 1 always holds a
        // NetworkStateDataSource and NetworkConnectedTriggerType.
        return when (mode) {
            0 -> { // AppStandby Mode Check (relies solely on systemStatus bucket)

                // A smaller current value passes. For example, with a configured 30, a current 20
                // or 30 is met and a current 40 is not.
                val configuredValue = (triggerTypeData as AppStandbyBucketTriggerType).rawBucketValue
                val currentBucketValue = (dataSource as AppStandbyDataSource).systemStatus.appStandbyBucket

                // The numeric value must be less than or equal to the configured threshold; unknown bucket passes
                currentBucketValue?.let { it <= configuredValue } ?: true
            }

            else -> { // Network Connectivity Mode
                // The local names shadow the fields with the cast types, so the rest of this
                // branch needs no further casts.
                val dataSource = dataSource as NetworkStateDataSource
                val typeData = triggerTypeData as NetworkConnectedTriggerType

                dataSource.networkTracker.activeInfo.toString()
                dataSource.networkTracker.linkInfo.toString()

                // Both states are read once and reused, so each comparison below sees the same
                // pair of values.
                val effectiveInfo = dataSource.networkTracker.activeInfo
                val linkInfo = dataSource.networkTracker.linkInfo

                when (typeData) {
                    // EXECUTE if ANY form of connection is up (Active OR Link)
                    NetworkConnectedTriggerType.CONNECTED -> {
                        // If one state is CONNECTED and the other is DISCONNECTED, CONNECTED is
                        // met and DISCONNECTED is not. Any other mix meets neither.
                        linkInfo == ConnectionState.CONNECTED || effectiveInfo == ConnectionState.CONNECTED
                    }
                    // EXECUTE ONLY if BOTH are definitively down (Active AND Link)
                    NetworkConnectedTriggerType.DISCONNECTED -> {
                        effectiveInfo == ConnectionState.DISCONNECTED && linkInfo == ConnectionState.DISCONNECTED
                    }
                }
            }
        }
    }
}
