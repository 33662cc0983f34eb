/*
 * Evaluates one network generation trigger type against the cell info provider held by
 * NetworkGenerationDataSource. The 2G, 3G, 4G and 5G connected/disconnected pairs map the current
 * network type to a generation and compare it with one value, and each disconnected case is the
 * exact negation. 5G availability first looks at the NR state and only falls back to the
 * generation. The mmWave kinds read the enabled flag, and the standalone kinds use the data
 * source's NR-plus-mmWave check. Every branch queries the provider again on each call, so no state
 * is kept between calls.
 */
package app.trigger

import app.tasks.Task
import app.network.NetworkGeneration
import app.servicestate.ServiceStateInfo.NrState
import app.monitor.Trigger

/**
 * Trigger implementation that returns true when the current network generation/state matches
 * the configured [NetworkGenerationTriggerType]. The generation is derived from the current
 * network type; 5G availability also considers the reported NR state.
 */
class NetworkGenerationTrigger(
    private val networkGenerationTriggerType: NetworkGenerationTriggerType,
    val dataSource: NetworkGenerationDataSource,
) : Trigger(dataSource) {

    override val triggerType = networkGenerationTriggerType.triggerType

    override fun isMet(task: Task): Boolean {
        val telephony = dataSource.telephony

        // The when has no else branch, so it compiles only while it covers every
        // NetworkGenerationTriggerType; a new type needs a branch here.
        return when (networkGenerationTriggerType) {
            // --- 2G ---
            NetworkGenerationTriggerType.TWO_G_CONNECTED -> {
                val currentNetworkType = telephony.getNetworkType()
                val currentGeneration = telephony.cellInfoDetails.getNetworkGeneration(currentNetworkType)

                // For a given reading, exactly one of TWO_G_CONNECTED and TWO_G_DISCONNECTED
                // holds. A generation other than the four listed leaves every DISCONNECTED kind
                // met.
                currentGeneration == NetworkGeneration.TWO_G
            }

            NetworkGenerationTriggerType.TWO_G_DISCONNECTED -> {
                val currentNetworkType = telephony.getNetworkType()
                val currentGeneration = telephony.cellInfoDetails.getNetworkGeneration(currentNetworkType)

                currentGeneration != NetworkGeneration.TWO_G
            }

            // --- 3G ---
            NetworkGenerationTriggerType.THREE_G_CONNECTED -> {
                val currentNetworkType = telephony.getNetworkType()
                val currentGeneration = telephony.cellInfoDetails.getNetworkGeneration(currentNetworkType)

                currentGeneration == NetworkGeneration.THREE_G
            }

            NetworkGenerationTriggerType.THREE_G_DISCONNECTED -> {
                val currentNetworkType = telephony.getNetworkType()
                val currentGeneration = telephony.cellInfoDetails.getNetworkGeneration(currentNetworkType)

                currentGeneration != NetworkGeneration.THREE_G
            }

            // --- 4G ---
            NetworkGenerationTriggerType.FOUR_G_CONNECTED -> {
                val currentNetworkType = telephony.getNetworkType()
                val currentGeneration = telephony.cellInfoDetails.getNetworkGeneration(currentNetworkType)

                currentGeneration == NetworkGeneration.FOUR_G
            }

            NetworkGenerationTriggerType.FOUR_G_DISCONNECTED -> {
                val currentNetworkType = telephony.getNetworkType()
                val currentGeneration = telephony.cellInfoDetails.getNetworkGeneration(currentNetworkType)

                currentGeneration != NetworkGeneration.FOUR_G
            }

            // --- 5G ---
            NetworkGenerationTriggerType.FIVE_G_CONNECTED -> {
                val currentNetworkType = telephony.getNetworkType()
                val currentGeneration = telephony.cellInfoDetails.getNetworkGeneration(currentNetworkType)

                // Executing if the *active* generation is FIVE_G
                currentGeneration == NetworkGeneration.FIVE_G
            }

            NetworkGenerationTriggerType.FIVE_G_DISCONNECTED -> {
                val currentNetworkType = telephony.getNetworkType()
                val currentGeneration = telephony.cellInfoDetails.getNetworkGeneration(currentNetworkType)

                // Executing if the *active* generation is NOT FIVE_G
                currentGeneration != NetworkGeneration.FIVE_G
            }

            // --- FIVE_G Availability ---
            NetworkGenerationTriggerType.FIVE_G_AVAILABLE -> {
                // The network type is read up front but used only in the fallback branch.
                val currentNetworkType = telephony.getNetworkType()

                // Get the NR state
                val restrictionStatus = telephony.cellInfoDetails.getDataRestriction()

                // Check if the status indicates 5G availability
                when (restrictionStatus) {
                    NrState.NOT_RESTRICTED.value -> true

                    NrState.CONNECTED.value -> true

                    // Otherwise check if the current network type is 5G
                    else -> {
                        telephony.cellInfoDetails.getNetworkGeneration(currentNetworkType) == NetworkGeneration.FIVE_G
                    }
                }
            }

            // --- FIVE_G MMWAVE ---
            NetworkGenerationTriggerType.FIVE_G_MMWAVE_ENABLED -> {
                // Reads the mmWave enabled flag from cell info details, unlike the standalone
                // kinds, which go through isFiveGMmWaveActive.
                telephony.cellInfoDetails.isMmWaveEnabled()
            }

            NetworkGenerationTriggerType.FIVE_G_MMWAVE_DISABLED -> {
                !telephony.cellInfoDetails.isMmWaveEnabled()
            }

            // --- FIVE_G STANDALONE ---
            NetworkGenerationTriggerType.FIVE_G_STANDALONE_CONNECTED -> {
                // Met only when the network type is NR and the service state reports mmWave
                // available, so NR without mmWave counts as standalone disconnected.
                dataSource.isFiveGMmWaveActive()

            }

            NetworkGenerationTriggerType.FIVE_G_STANDALONE_DISCONNECTED -> {
                !dataSource.isFiveGMmWaveActive()
            }
        }
    }

}
