/*
 * Compares the Wi-Fi link state from the data source's repository with the configured connected or
 * disconnected type, and defines equality by type.
 */
package app.trigger

import app.tasks.Task
import app.core.Trigger
import app.model.ConnectionState
import app.monitor.WifiConnectedDataSource

class WifiConnectedTrigger(
    private val wifiConnectedTriggerType: WifiConnectedTriggerType,
    private val dataSource: WifiConnectedDataSource
) : Trigger(dataSource) {

    override val triggerType = wifiConnectedTriggerType.triggerType

    override fun isConditionMet(task: Task): Boolean {
        // Reads linkInfo; any type other than CONNECTED is treated as the disconnected check.
        return if (wifiConnectedTriggerType == WifiConnectedTriggerType.CONNECTED) {
            dataSource.networkStateRepository.linkInfo == ConnectionState.CONNECTED
        } else {
            dataSource.networkStateRepository.linkInfo == ConnectionState.DISCONNECTED
        }
    }

    /**
     * Equality looks only at the configured type and the triggerType derived from it, not the data
     * source, so two triggers on different data sources compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as WifiConnectedTrigger

        if (wifiConnectedTriggerType != other.wifiConnectedTriggerType) return false
        return triggerType == other.triggerType
    }

    override fun hashCode(): Int {
        // Hashes the same two fields that equals compares, combining them with the multiplier 31.
        var result = wifiConnectedTriggerType.hashCode()
        result = 31 * result + triggerType.hashCode()
        return result
    }
}
