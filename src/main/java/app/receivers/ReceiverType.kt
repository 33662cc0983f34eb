/*
 * Lists, per trigger family, the broadcast actions a shared receiver registers for. Each entry
 * carries its actions as a vararg array in declared order: two each for POWER, BATTERY and SCREEN,
 * and one for the rest.
 */
package app.receivers

import android.content.Intent
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager

/** The system broadcasts that a shared receiver listens to for one family of triggers. */
enum class ReceiverType(vararg val actions: String) {
    POWER(Intent.ACTION_POWER_CONNECTED, Intent.ACTION_POWER_DISCONNECTED),
    BATTERY(Intent.ACTION_BATTERY_LOW, Intent.ACTION_BATTERY_OKAY),
    SCREEN(Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF),
    CALL_STATE(TelephonyManager.ACTION_PHONE_STATE_CHANGED),
    BOOT(Intent.ACTION_BOOT_COMPLETED),
    SHUTDOWN(Intent.ACTION_SHUTDOWN),
    WIFI_SCAN(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION),
    WIFI_STATE(WifiManager.WIFI_STATE_CHANGED_ACTION),
    LOCATION_SETTINGS(LocationManager.PROVIDERS_CHANGED_ACTION),
}
