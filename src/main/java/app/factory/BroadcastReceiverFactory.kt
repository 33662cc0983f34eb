/*
 * Maps each ReceiverType to the data source it feeds and builds one receiver per type. The
 * receiver registers for the type's actions, ignores any other action, and on a match tells the
 * type's source that its state changed. The sources are looked up from the ServiceLocator at every
 * broadcast, not when the receiver is made.
 */
package app.factory

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.telephony.TelephonyManager
import app.broadcast.BaseReceiver
import app.monitor.CallStateDataSource
import app.receivers.ReceiverType
import app.trigger.DataSource
import device.info.ServiceLocator

/**
 * Makes the shared receiver for a receiver type: each broadcast it gets tells the data sources of
 * that family (those built so far) that their state changed.
 */
class BroadcastReceiverFactory(private val serviceLocator: ServiceLocator) {

    /**
     * The when is an expression, so it must cover every ReceiverType. A new enum value will not
     * compile until it is mapped here.
     */
    private fun sources(type: ReceiverType): List<DataSource?> = with(serviceLocator) {
        when (type) {
            ReceiverType.POWER -> listOf(powerConnectedStateTriggerDataSource)
            ReceiverType.BATTERY -> listOf(batteryStateTriggerDataSource)
            ReceiverType.SCREEN -> listOf(screenStateDataSource())
            ReceiverType.CALL_STATE -> listOf(callStateDataSource())
            ReceiverType.BOOT -> listOf(deviceBootTriggerDataSource)
            ReceiverType.SHUTDOWN -> listOf(deviceShutdownTriggerDataSource)
            ReceiverType.WIFI_SCAN -> listOf(wifiScanTriggerDataSource)
            ReceiverType.WIFI_STATE -> listOf(wifiOnOffTriggerDataSource)
            ReceiverType.LOCATION_SETTINGS -> listOf(locationSettingsUpdatedDataSource)
        }
    }

    fun createReceiver(type: ReceiverType): BroadcastReceiver = object : BaseReceiver() {
        override fun intentFilter() = IntentFilter().apply { type.actions.forEach { addAction(it) } }

        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent gives a null action, which is not in the list, so the broadcast is
            // ignored.
            if (intent?.action !in type.actions) return
            // A source that the ServiceLocator has not built yet is null and is skipped.
            sources(type).filterNotNull().forEach { source ->
                if (source is CallStateDataSource) {
                    // The call state is set before notifyListener so that listeners read the new
                    // value. If the extra is missing, the state is idle.
                    source.callState = intent?.getStringExtra(TelephonyManager.EXTRA_STATE) ?: TelephonyManager.EXTRA_STATE_IDLE
                }
                source.notifyListener()
            }
        }
    }
}
