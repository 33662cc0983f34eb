package app.trigger

import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import app.tasks.Task
import app.monitor.BatteryDataSource
import app.monitor.WifiDataSource
import app.monitor.Trigger

/**
 * Trigger with two modes depending on the constructor used: the battery level against
 * the configured [BatteryStateTriggerType], or the Wi-Fi state against the configured [WifiOnTriggerType].
 */
class BatteryStateTrigger : Trigger {

    private val mode: Int
    private val triggerTypeData: Any
    private val dataSource: Any
    override val triggerType: TriggerKind

    /**
     * Constructor for Battery State Trigger:
     *
     * @param batteryStateTriggerType Can be OK or LOW.
     * - OK: True if Battery Percentage > 15.
     * - LOW: True if Battery Percentage <= 15.
     * @param dataSource The BatteryDataSource instance providing battery status.
     */
    constructor(
        batteryStateTriggerType: BatteryStateTriggerType,
        dataSource: BatteryDataSource,
    ) : super(dataSource) {
        mode = 0
        triggerTypeData = batteryStateTriggerType
        this.dataSource = dataSource
        triggerType = batteryStateTriggerType.triggerType
    }

    /**
     * Constructor for WifiOn Trigger:
     *
     * @param wifiOnTriggerType Can be ON or OFF.
     * @param dataSource The WifiDataSource instance providing Wi-Fi status.
     */
    constructor(
        wifiOnTriggerType: WifiOnTriggerType,
        dataSource: WifiDataSource,
    ) : super(dataSource) {
        mode = 1
        triggerTypeData = wifiOnTriggerType
        this.dataSource = dataSource
        triggerType = wifiOnTriggerType.triggerType
    }

    /**
     * The core logic for determining if the trigger condition is met.
     *
     * @param task The configuration object defining the trigger details.
     * @return true if the trigger condition is satisfied, false otherwise.
     */
    override fun isMet(task: Task): Boolean {
        // The casts below rely on mode matching the constructor used. Mode 0 always holds battery
        // types, and mode 1 always holds Wi-Fi types.
        return when (mode) {
            0 -> {
                val dataSource = dataSource as BatteryDataSource
                val typeData = triggerTypeData as BatteryStateTriggerType

                val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
                // Registering a null receiver for this sticky action only returns the last battery
                // intent and registers nothing.
                val batteryStatus: Intent? = dataSource.context.registerReceiver(null, ifilter)

                // If there is no intent or an extra is missing, the value defaults to 1. With no
                // intent, level 1 and scale 1 give 100%, so OK is met.
                val level = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, 1) ?: 1
                val scale = batteryStatus?.getIntExtra(BatteryManager.EXTRA_SCALE, 1) ?: 1

                // Float division keeps fractions. For example, level 31 with scale 200 gives 15.5,
                // so OK is met, while integer division would give 15, so LOW would be met. A scale
                // of 0 gives Infinity, or NaN when level is also 0, and NaN meets neither type.
                val batteryPct = (level * 100 / scale.toFloat())

                // Compare battery percentage against 15% threshold
                if (typeData == BatteryStateTriggerType.OK) {
                    // Exactly 15% counts as LOW, not OK.
                    batteryPct > 15
                } else {
                    batteryPct <= 15
                }
            }

            else -> {
                val typeData = triggerTypeData as WifiOnTriggerType
                val dataSource = dataSource as WifiDataSource
                if (typeData == WifiOnTriggerType.ON) {
                    dataSource.wifiState.isWifiOn()
                } else {
                    !dataSource.wifiState.isWifiOn()
                }
            }
        }
    }
}
