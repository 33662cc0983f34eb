/*
 * Decides call-state triggers in one of two modes fixed by the constructor. Mode 0 keeps a
 * CallStateDataSource and CallStateTriggerType, and mode 1 keeps a DeviceBootDataSource and
 * WifiScanTriggerType. isMet casts the stored data source and type back according to mode, so mode
 * and data must stay paired. In mode 0 the reported call state decides whether a call is active,
 * and so does each telephony manager when the profile enables it. Mode 1 is always met.
 */
package app.trigger

import android.telephony.TelephonyManager
import app.tasks.Task
import app.monitor.CallStateDataSource
import app.monitor.DeviceBootDataSource
import app.monitor.Trigger

/**
 * Trigger with two modes depending on the constructor used:
 * - call state: returns true when a call is (or is not) active; with the call state config enabled
 *   every telephony manager is checked, otherwise only the last reported call state.
 * - wifi scan: always returns true.
 */
class CallStateTrigger : Trigger {

    private val mode: Int
    private val triggerTypeData: Any
    private val dataSource: Any
    override val triggerType: TriggerKind

    constructor(callStateTriggerType: CallStateTriggerType, dataSource: CallStateDataSource) :
            super(dataSource) {
        mode = 0
        triggerTypeData = callStateTriggerType
        this.dataSource = dataSource
        triggerType = callStateTriggerType.triggerType
    }

    constructor(wifiScanTriggerType: WifiScanTriggerType, dataSource: DeviceBootDataSource) :
            super(dataSource) {
        mode = 1
        triggerTypeData = wifiScanTriggerType
        this.dataSource = dataSource
        triggerType = wifiScanTriggerType.triggerType
    }

    override fun isMet(task: Task): Boolean {

        return when (mode) {
            0 -> {
                val dataSource = dataSource as CallStateDataSource
                var atLeastOneManagerOnCall = false
                // With the profile flag on, an off-hook or ringing state reported by the data
                // source settles the check at once. Otherwise every telephony manager is polled,
                // and any one that is off-hook or ringing counts.
                if (dataSource.configRepository.getProfile().useTelephonyCallState) {
                    if (dataSource.callState == TelephonyManager.EXTRA_STATE_OFFHOOK ||
                        dataSource.callState == TelephonyManager.EXTRA_STATE_RINGING
                    ) {
                        atLeastOneManagerOnCall = true
                    } else {
                        val managers =
                            dataSource.telephonyManagerProvider.getTelephonyManagers()
                        for ((_, value) in managers) {
                            // A manager whose callState read throws is skipped, so the remaining
                            // managers are still checked.
                            try {
                                val callState = value.callState
                                val isOnCall =
                                    callState == TelephonyManager.CALL_STATE_OFFHOOK || callState == TelephonyManager.CALL_STATE_RINGING
                                atLeastOneManagerOnCall = atLeastOneManagerOnCall or isOnCall

                            } catch (e: Exception) {
                            }
                        }
                    }
                } else {
                    // With the flag off, only off-hook counts, so a ringing call leaves this false
                    // and NOT_ON_CALL is met.
                    atLeastOneManagerOnCall =
                        dataSource.callState == TelephonyManager.EXTRA_STATE_OFFHOOK
                }

                val typeData = triggerTypeData as CallStateTriggerType

                val onCall = typeData == CallStateTriggerType.ON_CALL
                if (onCall) {
                    atLeastOneManagerOnCall
                } else {
                    !atLeastOneManagerOnCall
                }
            }

            else -> {
                true
            }
        }
    }

}
