package phonestate

/** The sources that each PhoneStateInfo is built with. */
class PhoneStateInfoFactory(
    val telephonyStatus: telephony.TelephonyManagerProvider,
    val configRepository: app.storage.SettingsStore,
    val deviceSdk: device.info.DeviceSdk,
    val cellStatus: cellinfo.CellInfoResolver.Factory,
)
