package app.monitor

import android.app.Application
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import app.trigger.MonitorDataSource
import app.trigger.TriggerKind
import app.trigger.TriggerType

/** Battery level, read from the sticky ACTION_BATTERY_CHANGED; its receiver tells the listener. */
class BatteryDataSource(val context: Application) : MonitorDataSource() {
    override val triggerType = TriggerType.BATTERY_STATE_TRIGGER
    override val states = listOf(TriggerKind.BATTERY_LOW, TriggerKind.BATTERY_OK)
}

/** Whether a charger is plugged in, read from the sticky ACTION_BATTERY_CHANGED. */
class PowerConnectedDataSource(val context: Application) : MonitorDataSource() {
    override val triggerType = TriggerType.POWER_CONNECTED_TRIGGER
    override val states = listOf(TriggerKind.POWER_CONNECTED, TriggerKind.POWER_DISCONNECTED)

    fun isPowerConnected(): Boolean {
        val status = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        return (status?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) ?: 0) != 0
    }
}

/** Boot (mode 0) or Wi-Fi scan results (mode 1): events with no state of their own. */
class DeviceBootDataSource(val mode: Int) : MonitorDataSource() {
    override val triggerType = if (mode == 0) TriggerType.DEVICE_BOOT_TRIGGER else TriggerType.WIFI_SCAN_TRIGGER
    override val states = listOf(if (mode == 0) TriggerKind.DEVICE_BOOT else TriggerKind.WIFI_SCAN)
}

class DeviceShutdownDataSource : MonitorDataSource() {
    override val triggerType = TriggerType.DEVICE_SHUTDOWN_TRIGGER
    override val states = listOf(TriggerKind.DEVICE_SHUTDOWN)
}
