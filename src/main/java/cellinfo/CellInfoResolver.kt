package cellinfo

import app.storage.DateTimeRepository
import app.storage.SettingsStore
import device.info.DeviceSdk
import reporting.CrashReporter

/** What a SIM's radio view resolves its cells with: its cache, the reporter, settings, SDK checks and clock. */
class CellInfoResolver(
    val cache: CellInfoCache,
    val telemetryClient: CrashReporter,
    val settingsStore: SettingsStore,
    val deviceSdk: DeviceSdk,
    val timingSource: DateTimeRepository,
) {
    /** The shared parts; each SIM's resolver adds its own cache. */
    class Factory(
        val telemetryClient: CrashReporter,
        val settingsStore: SettingsStore,
        val deviceSdk: DeviceSdk,
        val timingSource: DateTimeRepository,
    )
}
