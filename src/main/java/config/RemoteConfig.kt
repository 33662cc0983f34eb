package config

import app.config.DataUsageLimits
import org.json.JSONObject
import task.ScheduleConfig

/** The SDK's remote config: its metadata, the global overrides and the task config. */
data class RemoteConfig(
    val lastModifiedAt: String,
    val metaId: Int,
    val versionNumber: Int,
    val configHash: String,
    val cohortId: String,
    val overrides: ConfigOverrides,
    val taskConfig: TaskConfig
)

data class TaskConfig(
    val crossTaskDelayConfig: CrossTaskDelayConfig,
    val tasks: List<JobInfo>,
    val useTelephonyCallState: Boolean
)

data class CrossTaskDelayConfig(val delays: List<CrossTaskDelay> = emptyList())

/**
 * After a task tagged [tag] (or, for a blank tag, after the last sync) others wait [delayMillis]
 * once all [triggers] are met.
 */
data class CrossTaskDelay(val tag: String, val triggers: List<String>, val delayMillis: Long)

/** A configured task: what it runs (jobs), when (schedule, triggers) and its limits. */
data class JobInfo(
    val name: String,
    val dataEndpoint: String,
    val schedule: ScheduleConfig,
    val jobs: List<String>,
    val executionTriggers: List<String>,
    val interruptionTriggers: List<String>,
    val isNetworkIntensive: Boolean,
    val useCrossTaskDelay: Boolean,
    val rescheduleOnFail: String,
    val configOverrides: ConfigOverrides?,
    val dataUsageLimits: DataUsageLimits,
    val excludedFromSdkDataUsageLimits: Boolean,
    val crossTaskDelayGroups: List<String>,
    val priority: Int
)

/** Settings that the config overrides, by key; a task's overrides extend the global ones. */
class ConfigOverrides(val values: JSONObject) {
    override fun equals(other: Any?) = other is ConfigOverrides && other.values.toString() == values.toString()

    override fun hashCode() = values.toString().hashCode()

    companion object {
        @JvmStatic
        fun createDefault() = ConfigOverrides(JSONObject())
    }
}

sealed class ConfigParseResult {
    data class ConfigParseSuccess(val config: RemoteConfig) : ConfigParseResult()
    data class ConfigParseFailure(val error: Exception) : ConfigParseResult()
}

object ConfigDefaults {
    /** The tasks of a config that names none: a fresh SDK fetches its config from the key's endpoint. */
    @JvmField
    val DEFAULT_TASKS: List<JobInfo> = listOf(
        JobInfo(
            "update_config", "", ScheduleConfig(), listOf("UPDATE_CONFIG"), emptyList(), emptyList(), false, false,
            "", null, DataUsageLimits(), false, emptyList(), 0
        )
    )
}

/** The measurement settings; the defaults are all there is to them. */
class MeasurementConfig {
    companion object {
        @JvmStatic
        fun createDefault() = MeasurementConfig()
    }
}
