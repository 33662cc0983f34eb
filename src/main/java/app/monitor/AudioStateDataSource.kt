/*
 * Maps the audio mode to call states: MODE_IN_CALL counts as a telephony call and
 * MODE_IN_COMMUNICATION as a VoIP call. On API 31 and newer, the listener setter adds the mode
 * listener when a listener first appears and removes it when the listener is cleared. On older
 * versions it only stores the value.
 */
package app.monitor

import android.annotation.SuppressLint
import android.media.AudioManager
import android.os.Build
import app.trigger.MonitorDataSource
import app.trigger.TriggerKind
import app.trigger.TriggerType
import app.trigger.base.TriggerHub.TriggerListener
import device.info.DeviceSdk
import java.util.concurrent.Executor

/**
 * Telephony and VoIP calls, read from the audio mode. From API 31 the mode listener tells the
 * trigger listener on [executor] while one is set.
 */
@SuppressLint("NewApi")
class AudioStateDataSource(
    private val audioManager: AudioManager,
    private val deviceSdk: DeviceSdk,
    private val executor: Executor,
) : MonitorDataSource() {
    override val triggerType = TriggerType.AUDIO_STATE_TRIGGER
    override val states = listOf(
        TriggerKind.AUDIO_ON_CALL, TriggerKind.AUDIO_NOT_ON_CALL,
        TriggerKind.AUDIO_ON_TELEPHONY_CALL, TriggerKind.AUDIO_NOT_ON_TELEPHONY_CALL,
        TriggerKind.AUDIO_ON_VOIP_CALL, TriggerKind.AUDIO_NOT_ON_VOIP_CALL,
    )

    /**
     * One instance is kept so that remove is given the same object that add registered.
     */
    private val modeListener = AudioManager.OnModeChangedListener { notifyStateChanged() }

    override var listener: TriggerListener? = null
        set(value) {
            val wasSet = field != null
            field = value
            // Swapping one listener for another, or null for null, leaves the registration alone;
            // for example, setting A and then B registers once.
            if (deviceSdk.sdkVersion < Build.VERSION_CODES.S || wasSet == (value != null)) return
            if (value != null) {
                audioManager.addOnModeChangedListener(executor, modeListener)
            } else {
                audioManager.removeOnModeChangedListener(modeListener)
            }
        }

    fun isOnTelephonyCall(): Boolean = audioManager.mode == AudioManager.MODE_IN_CALL

    fun isOnVoipCall(): Boolean = audioManager.mode == AudioManager.MODE_IN_COMMUNICATION
}
