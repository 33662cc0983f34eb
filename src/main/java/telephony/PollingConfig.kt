package telephony

import app.monitor.ConfigRepositoryImpl
import config.ConfigOverrides
import config.RemoteConfig
import org.json.JSONObject

/** The config in force, its settings and their cell-info polling part ("polling_config", if the config sets one). */
val ConfigRepositoryImpl.state: RemoteConfig get() = config
val RemoteConfig.settings: ConfigOverrides get() = overrides
val ConfigOverrides.pollingConfig: JSONObject? get() = values.optJSONObject("polling_config")
