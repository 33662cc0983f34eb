package status

import android.app.Application
import android.app.KeyguardManager
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.PowerManager
import device.info.DeviceSdk
import permissions.CommonPermissions

/** The battery's charge and whether it is charging. */
class BatteryStatus(private val application: Application, private val batteryManager: BatteryManager?, val deviceSdk: DeviceSdk) {
    /** Percent, or null where the SDK has no battery manager. */
    fun level(): Int? = batteryManager?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)?.takeIf { it >= 0 }

    fun isCharging(): Boolean? = application.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        ?.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
        ?.let { it == BatteryManager.BATTERY_STATUS_CHARGING || it == BatteryManager.BATTERY_STATUS_FULL }
}

class DhcpStatus(val wifiManager: WifiManager, val permissionGrantChecker: CommonPermissions)

/** Whether the screen is on and whether the keyguard locks it. */
class ScreenStatus(private val powerManager: PowerManager, private val keyguardManager: KeyguardManager, val buildInfo: DeviceSdk) {
    fun isInteractive(): Boolean = powerManager.isInteractive

    fun isLocked(): Boolean = keyguardManager.isKeyguardLocked
}
