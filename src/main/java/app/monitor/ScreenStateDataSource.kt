/*
 * Reports whether the screen is on, as a monitor source with screen-on and screen-off states.
 */
package app.monitor

import android.annotation.SuppressLint
import android.os.Build
import android.os.PowerManager
import app.trigger.MonitorDataSource
import app.trigger.TriggerKind
import app.trigger.TriggerType
import device.info.DeviceSdk

class ScreenStateDataSource(
    private val deviceSdk: DeviceSdk,
    private val powerManager: PowerManager
) : MonitorDataSource() {

    override val triggerType = TriggerType.SCREEN_STATE_TRIGGER

    override val states = listOf(TriggerKind.SCREEN_ON, TriggerKind.SCREEN_OFF)

    @SuppressLint("NewApi")
    fun isScreenOn(): Boolean {
        // isInteractive exists from API 20 (KITKAT_WATCH), and older devices fall back to the
        // deprecated isScreenOn. The version comes from the injected DeviceSdk, which is why the
        // NewApi lint warning is suppressed.
        return if (deviceSdk.sdkVersion >= Build.VERSION_CODES.KITKAT_WATCH) {
            powerManager.isInteractive
        } else {
            @Suppress("DEPRECATION")
            powerManager.isScreenOn
        }
    }
}
