package upload

/** Provides the uploaders that NetworkDependencies hands on. */
class UploadProviderFactory() {
    constructor(
        context: android.content.Context,
        telephonyManager: android.telephony.TelephonyManager?,
        permissions: permissions.CommonPermissions,
        buildInfo: device.info.DeviceSdk,
    ) : this()
}
