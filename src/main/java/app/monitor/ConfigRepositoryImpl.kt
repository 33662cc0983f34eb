/*
 * Keeps the SDK's remote config in memory and stores it as JSON in the key-value store under
 * "sdk_config_json-back". Construction loads the stored config, or an empty default when none
 * exists or it fails to parse. It then rewrites the enabled flag and marks the repository ready.
 * applyConfig serialises a freshly parsed config and replaces both the cache and the stored JSON,
 * so the next initialiseConfig reads it back. Readers get the cached object directly, and per-job
 * lookups swap in a task's own overrides.
 */
package app.monitor

import config.SdkConfig
import app.storage.SettingsStore
import config.ConfigDefaults
import config.ConfigOverrides
import config.ConfigParseResult.ConfigParseFailure
import config.ConfigParseResult.ConfigParseSuccess
import config.CrossTaskDelayConfig
import config.JobInfo
import config.RemoteConfig
import config.TaskConfig
import device.info.ServiceLocator
import keyvalue.KeyValueStore
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ConfigRepositoryImpl(private val serviceLocator: ServiceLocator) : SettingsStore {

    /**
     * Starts with an empty hash and -1 versions until init runs initialiseConfig; the empty hash
     * makes isEnabled return false meanwhile.
     */
    private var configCache =
        RemoteConfig(
            "",
            -1,
            -1,
            "",
            "",
            ConfigOverrides.createDefault(),
            TaskConfig(CrossTaskDelayConfig(), ConfigDefaults.DEFAULT_TASKS, true)
        )

    /**
     * Built anew from the cached overrides on each access, so it follows the latest applyConfig.
     */
    val sdkConfig: SdkConfig
        get() = SdkConfig(configCache.overrides)

    val keyValueStore: KeyValueStore
        get() = serviceLocator.keyValueStore

    /** Set once init has loaded the stored config (or the empty one). */
    @Volatile
    private var ready = false

    override fun getDefaultSet(): RemoteConfig = configCache

    override fun getProfile(): TaskConfig = configCache.taskConfig

    override fun getSnapshot(): ConfigOverrides = configCache.overrides

    /** The current config. */
    val config: RemoteConfig
        get() = configCache

    /**
     * Null when no task is named "manual"; if names repeat, firstOrNull takes the first.
     */
    val manualTask: JobInfo?
        get() = configCache.taskConfig.tasks.firstOrNull { it.name == "manual" }

    /**
     * Order matters: ready is set last, so isReady stays false until the config is loaded.
     * setEnabled writes back the stored flag, or true when none is stored.
     */
    init {
        initialiseConfig()
        setEnabled(keyValueStore.getBoolean("sdk_enabled", true))
        isSdkEnabled()
        ready = true
    }

    override fun isReady(): Boolean = ready

    /** Reloads the config from the store. */
    fun loadConfig() = initialiseConfig()

    fun initialiseConfig() {
        // A stored config that parses becomes the cache and returns early. On failure the bad JSON
        // is removed and reset writes -1 under "back", then control falls through to the empty
        // default.
        keyValueStore.getString("sdk_config_json-back", null)?.let { lastKnownConfigJson ->
            when (val parseResult = serviceLocator.configMapper.parse(lastKnownConfigJson)) {
                is ConfigParseSuccess -> {
                    configCache = parseResult.config
                    return
                }

                is ConfigParseFailure -> {
                    // Stored config could not be parsed: report it and drop it.
                    serviceLocator.crashReporter().reportWithMessage(
                        parseResult.error,
                        "ConfigRepositoryImpl: initialiseConfig()"
                    )
                    keyValueStore.remove("sdk_config_json-back")
                    reset()
                }
            }
        }

        // No usable stored config: fall back to an empty one.
        configCache =
            RemoteConfig(
                "",
                -1,
                versionNumber = -1,
                "",
                "",
                ConfigOverrides.createDefault(),
                TaskConfig(CrossTaskDelayConfig(), ConfigDefaults.DEFAULT_TASKS, true)
            )
    }


    override fun setEnabled(enabled: Boolean) {
        keyValueStore.putBoolean("sdk_enabled", enabled)
    }

    override fun isSdkEnabled(): Boolean {
        return keyValueStore.getBoolean("sdk_enabled", true)
    }

    override fun isEnabled(): Boolean {
        // Only a config that carries a hash counts as enabled; the empty fallback has "" and reads
        // as disabled.
        val isEnabled = configCache.configHash.isNotEmpty()
        return isEnabled
    }

    override fun getLong(key: String): Long {
        // Returns -1 when the key is missing.
        return keyValueStore.getLong(key, -1)
    }

    override fun isLocked(): Boolean {
        // True only when all three hold: a non-empty lastModifiedAt, a version other than -1, and
        // a task list that differs from the default tasks. The empty fallback fails all three.
        return configCache.lastModifiedAt.isNotEmpty() && configCache.versionNumber != -1 && configCache.taskConfig.tasks != ConfigDefaults.DEFAULT_TASKS
    }

    /**
     * @throws JSONException
     */
    @Throws(JSONException::class)
    override fun applyConfig(configMapResponse: ConfigParseSuccess) {
        val configMapper = serviceLocator.configMapper
        val config = configMapResponse.config
        val jsonConfig = configMapper.overridesMapper.toJson(config.overrides)

        val taskConfig = config.taskConfig
        val taskConfigMapper = configMapper.taskConfigMapper

        val crossTaskDelaysMapper = taskConfigMapper.crossTaskDelaysMapper
        // A failure while mapping delays is reported and replaced by an empty object, so the rest
        // of the config is still saved.
        val taskConfigJson = try {
            JSONObject().apply {
                val delays = taskConfig.crossTaskDelayConfig.delays.map {
                    crossTaskDelaysMapper.delayMapper.toJson(it)
                }
                val delaysArray = JSONArray()
                for (delay in delays) {
                    delaysArray.put(delay)
                }
                put("cross_task_delays", delaysArray)
            }
        } catch (e: Exception) {
            crossTaskDelaysMapper.crashReporter.report(e)
            JSONObject()
        }
        jsonConfig.put("task_config", taskConfigJson)

        val taskMapper = taskConfigMapper.taskMapper
        val tasksJson = try {
            JSONArray().apply {
                for (task in taskConfig.tasks) {
                    put(taskMapper.toJson(task))
                }
            }
        } catch (e: JSONException) {
            serviceLocator.crashReporter().report(e)
            JSONArray()
        }
        jsonConfig.put("tasks", tasksJson)
        jsonConfig.put("use_telephony_call_state", taskConfig.useTelephonyCallState)

        // Wraps the metadata and the serialised config under "content"; versionNumber is stored as
        // "config_id".
        val finalConfig = JSONObject().also {
            it.put("content", JSONObject().apply {
                put("lastModifiedAt", configMapResponse.config.lastModifiedAt)
                put("metaId", configMapResponse.config.metaId)
                put("config_id", configMapResponse.config.versionNumber)
                put("config_hash", configMapResponse.config.configHash)
                put("cohort_id", configMapResponse.config.cohortId)
                put("config", jsonConfig)
            })
        }.toString()

        if (finalConfig.isNotEmpty()) {
            // Cache and stored JSON change together and only here. A JSONException from the
            // overrides mapper or a put escapes before either is touched.
            configCache = configMapResponse.config
            keyValueStore.putString("sdk_config_json-back", finalConfig)
        }
    }

    override fun hasKey(taskName: String): Boolean {
        return configCache.taskConfig.tasks.any { it.name == taskName }
    }

    /**
     * For a job whose task has its own overrides, the result is the cached config carrying those
     * overrides. A null or unknown name, or a task without overrides, keeps the global overrides.
     */
    override fun getJobConfig(jobName: String?): RemoteConfig {
        val jobOverrides =
            configCache.taskConfig.tasks.firstOrNull { it.name == jobName }?.configOverrides
                ?: run { configCache.overrides }

        // copy returns a new object, so the cached config itself is left unchanged.
        return configCache.copy(overrides = jobOverrides)
    }

    override fun reset() {
        putLong("back", -1L)
    }

    override fun putLong(key: String, value: Long) {
        keyValueStore.putLong(key, value)
    }

    override fun flush() {
        keyValueStore.putString("sdk_version", "82.5.5")
    }
}
