package app.trigger

import app.tasks.Task
import app.monitor.AudioStateDataSource
import app.monitor.Trigger

/**
 * Trigger implementation that returns true when the app's audio state (telephony or VoIP) matches
 * the configured [AudioStateTriggerType]. Each instance of this class holds its own `triggerType`.
 *
 * Logic for 'on-call' groups: [AudioStateTriggerType.AUDIO_ON_CALL] is treated as 'isOnTelephonyCall() or isOnVoipCall()'
 */
class AudioStateTrigger(
    private val audioStateTriggerType: AudioStateTriggerType,
    val dataSource: AudioStateDataSource
) : Trigger(dataSource) {

    override val triggerType: TriggerKind = audioStateTriggerType.triggerType

    override fun isMet(task: Task): Boolean {

        // ON_CALL is telephony OR VoIP. The non-short-circuit "or" always queries both sources.
        val isAudioStateOnCall = dataSource.isOnTelephonyCall() or dataSource.isOnVoipCall()
        val isAudioStateOnTelephonyCall = dataSource.isOnTelephonyCall()
        val isAudioStateOnVoipCall = dataSource.isOnVoipCall()

        // Each NOT_ type is the exact negation of its ON_ counterpart, so every pair is
        // complementary.
        return when (audioStateTriggerType) {
            AudioStateTriggerType.AUDIO_ON_CALL -> {
                isAudioStateOnCall
            }

            AudioStateTriggerType.AUDIO_NOT_ON_CALL -> {
                !isAudioStateOnCall
            }

            AudioStateTriggerType.AUDIO_ON_TELEPHONY_CALL -> {
                isAudioStateOnTelephonyCall
            }

            AudioStateTriggerType.AUDIO_NOT_ON_TELEPHONY_CALL -> {
                !isAudioStateOnTelephonyCall
            }

            AudioStateTriggerType.AUDIO_ON_VOIP_CALL -> {
                isAudioStateOnVoipCall
            }

            AudioStateTriggerType.AUDIO_NOT_ON_VOIP_CALL -> {
                !isAudioStateOnVoipCall
            }

        }
    }

}
