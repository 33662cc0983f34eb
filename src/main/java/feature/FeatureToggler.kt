package feature

import app.monitor.DeviceConnectionRepository
import config.RemoteConfig

/** Feature switches, read from the overrides of the config applied last (off until then). */
class FeatureToggler(val deviceConnectionRepository: DeviceConnectionRepository? = null) {
    @Volatile
    private var config: RemoteConfig? = null

    fun applyRemoteConfig(config: RemoteConfig) {
        this.config = config
    }

    fun isEnabled(feature: String): Boolean = config?.overrides?.values?.optBoolean(feature, false) ?: false
}
