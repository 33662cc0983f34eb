/*
 * Names the states of each trigger family. Each entry maps one family value to the TriggerKind
 * that triggers are stored and looked up by, as in TriggerRegistry. Adding a state therefore means
 * adding both the TriggerKind and the entry here.
 */
package app.trigger

import android.app.usage.UsageStatsManager

/**
 * rawBucketValue is the platform constant that UsageStatsManager reports for a standby bucket. A
 * reading such as SystemStatus.appStandbyBucket can therefore be matched to its entry by comparing
 * with it; a value with no entry matches none.
 */
enum class AppStandbyBucketTriggerType(val triggerType: TriggerKind, val rawBucketValue: Int) {
    ACTIVE(TriggerKind.APP_BUCKET_ACTIVE, UsageStatsManager.STANDBY_BUCKET_ACTIVE),
    WORKING_SET(TriggerKind.APP_BUCKET_WORKING_SET, UsageStatsManager.STANDBY_BUCKET_WORKING_SET),
    FREQUENT(TriggerKind.APP_BUCKET_FREQUENT, UsageStatsManager.STANDBY_BUCKET_FREQUENT),
    RARE(TriggerKind.APP_BUCKET_RARE, UsageStatsManager.STANDBY_BUCKET_RARE),
    RESTRICTED(TriggerKind.APP_BUCKET_RESTRICTED, UsageStatsManager.STANDBY_BUCKET_RESTRICTED),
}

/**
 * Each generation has a connected and a disconnected entry, except FIVE_G_AVAILABLE, which has no
 * opposite. The 5G mmWave and standalone states have their own pairs.
 */
enum class NetworkGenerationTriggerType(val triggerType: TriggerKind) {
    TWO_G_CONNECTED(TriggerKind.TWO_G_CONNECTED), TWO_G_DISCONNECTED(TriggerKind.TWO_G_DISCONNECTED),
    THREE_G_CONNECTED(TriggerKind.THREE_G_CONNECTED), THREE_G_DISCONNECTED(TriggerKind.THREE_G_DISCONNECTED),
    FOUR_G_CONNECTED(TriggerKind.FOUR_G_CONNECTED), FOUR_G_DISCONNECTED(TriggerKind.FOUR_G_DISCONNECTED),
    FIVE_G_CONNECTED(TriggerKind.FIVE_G_CONNECTED), FIVE_G_DISCONNECTED(TriggerKind.FIVE_G_DISCONNECTED),
    FIVE_G_AVAILABLE(TriggerKind.FIVE_G_AVAILABLE),
    FIVE_G_MMWAVE_ENABLED(TriggerKind.FIVE_G_MMWAVE_ENABLED), FIVE_G_MMWAVE_DISABLED(TriggerKind.FIVE_G_MMWAVE_DISABLED),
    FIVE_G_STANDALONE_CONNECTED(TriggerKind.FIVE_G_STANDALONE_CONNECTED),
    FIVE_G_STANDALONE_DISCONNECTED(TriggerKind.FIVE_G_STANDALONE_DISCONNECTED),
}

enum class NetworkConnectedTriggerType(val triggerType: TriggerKind) {
    CONNECTED(TriggerKind.NETWORK_CONNECTED), DISCONNECTED(TriggerKind.NETWORK_DISCONNECTED),
}

/**
 * Shares its simple name with the listener class in app.speedtest.throughput, so code using both
 * must refer to one of them by its package.
 */
enum class ConnectionChangedTriggerType(val triggerType: TriggerKind) {
    CONNECTION_CHANGED(TriggerKind.CONNECTION_CHANGED),
}

enum class CellTriggerType(val triggerType: TriggerKind) {
    GSM_CELL(TriggerKind.GSM_CELL), LTE_CELL(TriggerKind.LTE_CELL), NR_CELL(TriggerKind.NR_CELL),
    CDMA_CELL(TriggerKind.CDMA_CELL), WCDMA_CELL(TriggerKind.WCDMA_CELL),
}

enum class CellularConnectedTriggerType(val triggerType: TriggerKind) {
    CONNECTED(TriggerKind.CELLULAR_CONNECTED), DISCONNECTED(TriggerKind.CELLULAR_DISCONNECTED),
}

enum class WifiConnectedTriggerType(val triggerType: TriggerKind) {
    CONNECTED(TriggerKind.WIFI_CONNECTED), DISCONNECTED(TriggerKind.WIFI_DISCONNECTED),
}

/**
 * Kept apart from WifiConnectedTriggerType: its entries map to WIFI_ON and WIFI_OFF, not to
 * WIFI_CONNECTED and WIFI_DISCONNECTED.
 */
enum class WifiOnTriggerType(val triggerType: TriggerKind) {
    ON(TriggerKind.WIFI_ON), OFF(TriggerKind.WIFI_OFF),
}

enum class PowerConnectedTriggerType(val triggerType: TriggerKind) {
    CONNECTED(TriggerKind.POWER_CONNECTED), DISCONNECTED(TriggerKind.POWER_DISCONNECTED),
}

enum class BatteryStateTriggerType(val triggerType: TriggerKind) {
    OK(TriggerKind.BATTERY_OK), LOW(TriggerKind.BATTERY_LOW),
}

enum class ScreenStateTriggerType(val triggerType: TriggerKind) {
    SCREEN_ON(TriggerKind.SCREEN_ON), SCREEN_OFF(TriggerKind.SCREEN_OFF),
}

enum class CallStateTriggerType(val triggerType: TriggerKind) {
    ON_CALL(TriggerKind.ON_CALL), NOT_ON_CALL(TriggerKind.NOT_ON_CALL),
}

enum class AudioStateTriggerType(val triggerType: TriggerKind) {
    AUDIO_ON_CALL(TriggerKind.AUDIO_ON_CALL), AUDIO_NOT_ON_CALL(TriggerKind.AUDIO_NOT_ON_CALL),
    AUDIO_ON_TELEPHONY_CALL(TriggerKind.AUDIO_ON_TELEPHONY_CALL),
    AUDIO_NOT_ON_TELEPHONY_CALL(TriggerKind.AUDIO_NOT_ON_TELEPHONY_CALL),
    AUDIO_ON_VOIP_CALL(TriggerKind.AUDIO_ON_VOIP_CALL), AUDIO_NOT_ON_VOIP_CALL(TriggerKind.AUDIO_NOT_ON_VOIP_CALL),
}

enum class LocationTriggerType(val triggerType: TriggerKind) {
    LOCATION_HAS_IMPROVED(TriggerKind.LOCATION_HAS_IMPROVED), LOCATION_EXPIRED(TriggerKind.LOCATION_EXPIRED),
}

/**
 * Enabled and disabled each come in a mandatory and an optional entry, four kinds in all, each its
 * own TriggerKind.
 */
enum class LocationSettingsTriggerType(val triggerType: TriggerKind) {
    LOCATION_ENABLED_MANDATORY(TriggerKind.LOCATION_ENABLED_MANDATORY),
    LOCATION_ENABLED_OPTIONAL(TriggerKind.LOCATION_ENABLED_OPTIONAL),
    LOCATION_DISABLED_MANDATORY(TriggerKind.LOCATION_DISABLED_MANDATORY),
    LOCATION_DISABLED_OPTIONAL(TriggerKind.LOCATION_DISABLED_OPTIONAL),
}

/**
 * The one entry's name differs from its kind: WIFI_SCAN_AVAILABLE maps to TriggerKind.WIFI_SCAN.
 */
enum class WifiScanTriggerType(val triggerType: TriggerKind) {
    WIFI_SCAN_AVAILABLE(TriggerKind.WIFI_SCAN),
}
