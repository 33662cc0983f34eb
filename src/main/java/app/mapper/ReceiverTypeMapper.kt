package app.mapper

import app.receivers.ReceiverType
import app.trigger.TriggerKind

/**
 * The shared receiver each trigger kind needs; null for kinds whose data source watches its
 * events itself (network callbacks, cell info, app visibility, audio mode) or has none.
 */
class ReceiverTypeMapper(val version: Int) {
    fun toReceiverType(kind: TriggerKind): ReceiverType? = when (kind) {
        TriggerKind.POWER_CONNECTED, TriggerKind.POWER_DISCONNECTED -> ReceiverType.POWER
        TriggerKind.BATTERY_LOW, TriggerKind.BATTERY_OK -> ReceiverType.BATTERY
        TriggerKind.SCREEN_ON, TriggerKind.SCREEN_OFF -> ReceiverType.SCREEN
        TriggerKind.ON_CALL, TriggerKind.NOT_ON_CALL -> ReceiverType.CALL_STATE
        TriggerKind.DEVICE_BOOT -> ReceiverType.BOOT
        TriggerKind.DEVICE_SHUTDOWN -> ReceiverType.SHUTDOWN
        TriggerKind.WIFI_SCAN -> ReceiverType.WIFI_SCAN
        TriggerKind.WIFI_ON, TriggerKind.WIFI_OFF -> ReceiverType.WIFI_STATE
        TriggerKind.LOCATION_ENABLED_MANDATORY, TriggerKind.LOCATION_ENABLED_OPTIONAL,
        TriggerKind.LOCATION_DISABLED_MANDATORY, TriggerKind.LOCATION_DISABLED_OPTIONAL -> ReceiverType.LOCATION_SETTINGS
        else -> null
    }
}
