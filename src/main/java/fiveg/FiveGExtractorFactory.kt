/*
 * Bundles the settings store, telephony provider, SDK info and cell resolver factory that
 * JobFactory hands to FiveGFieldDataCollectorFactory.
 */
package fiveg

import app.storage.SettingsStore
import cellinfo.CellInfoResolver
import device.info.DeviceSdk
import telephony.TelephonyManagerProvider

class FiveGExtractorFactory(
    val configRepository: SettingsStore,
    val telephonyStatus: TelephonyManagerProvider,
    val buildInfo: DeviceSdk,
    val cellStatus: CellInfoResolver.Factory,
)
