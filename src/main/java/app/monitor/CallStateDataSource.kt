package app.monitor

import android.telephony.TelephonyManager
import app.trigger.MonitorDataSource
import app.trigger.TriggerKind
import app.trigger.TriggerType
import app.storage.SettingsStore
import telephony.TelephonyManagerProvider

/**
 * Reports the ON_CALL and NOT_ON_CALL states.
 */
class CallStateDataSource(
    val telephonyManagerProvider: TelephonyManagerProvider,
    val configRepository: SettingsStore
) : MonitorDataSource() {

    override val states = listOf(TriggerKind.ON_CALL, TriggerKind.NOT_ON_CALL)

    override val triggerType = TriggerType.CALL_STATE_TRIGGER

    /**
     * Starts as idle, so it reads as not on a call until the call-state receiver reports a change.
     */
    var callState: String = TelephonyManager.EXTRA_STATE_IDLE
}
