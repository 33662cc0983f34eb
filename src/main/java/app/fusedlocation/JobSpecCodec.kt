/*
 * Serializes scheduled job definitions to and from JSON, and in the same class adapts several
 * unrelated callbacks: breadcrumb logging, mock location delivery, a debug-build flag override
 * loader and latch-based task listeners. Every member works by casting the single delegate field
 * to the type it needs, so the constructor chosen decides which members are usable. create and
 * toJson need a ServiceLocator, logEvent needs a BreadcrumbSink set by register, accept needs a
 * Location, get needs a Context, and the three listener callbacks need the Int constructor's
 * latch. Calling a member on an instance built for another purpose fails at the cast.
 */
package app.fusedlocation

import analytics.EventLogger
import android.content.Context
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.util.Log
import api.RemoteTask
import app.config.DataUsageLimits
import app.secrets.AppStatusMode
import app.speedtest.AbsentValue
import app.speedtest.FlagOverrides
import app.speedtest.FlagStore
import app.speedtest.PresentValue
import app.speedtest.ValueSupplier
import app.storage2.CancelListener
import com.google.android.gms.tasks.TaskCompletionSource
import app.storage2.FailureListener
import app.storage2.SuccessListener
import breadcrumbs.BreadcrumbFeed
import breadcrumbs.BreadcrumbSink
import config.ConfigJsonMapper
import config.ConfigOverrides
import config.JobInfo
import reporting.CrashReporter
import device.info.ServiceLocator
import json.DataUsageLimitsMapper
import json.JsonUtils
import mappers.ScheduleConfigJsonMapper
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import services.ApiSpec
import task.ScheduleConfig
import app.storage.DateTimeRepository
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.util.concurrent.CountDownLatch

class JobSpecCodec : RemoteTask, ValueSupplier, SuccessListener, FailureListener, CancelListener, EventLogger,
    BreadcrumbFeed {

    /**
     * Holds the constructor argument, or the sink set by register, and can be reassigned to any
     * type; each member casts it without checking the type first.
     */
    @JvmField
    var delegate: Any? = null

    constructor(delegate: Any?) {
        this.delegate = delegate
    }

    /**
     * Replaces whatever delegate the constructor stored with the sink, so members that expect a
     * ServiceLocator, Location, Context or latch fail after this call.
     */
    override fun register(sink: BreadcrumbSink) {
        delegate = sink
        Log.isLoggable("FirebaseCrashlytics", 3)
    }

    /**
     * Drops the event silently when no sink is registered (delegate null) or when the bundle
     * cannot be turned into JSON; otherwise records the serialized event with the $A$: prefix.
     */
    override fun logEvent(bundle: Bundle, name: String) {
        val sink = delegate as BreadcrumbSink?
        if (sink != null) {
            try {
                sink.record("\$A\$:" + serializeEvent(bundle, name))
            } catch (e: JSONException) {
            }
        }
    }

    /**
     * Creates the schedule mapper on first use and caches it on the service locator, so create and
     * toJson share one instance and its crash reporter.
     */
    fun scheduleConfigJsonMapper(): ScheduleConfigJsonMapper {
        val serviceLocator = delegate as ServiceLocator
        if (serviceLocator._scheduleConfigJsonMapper == null) {
            serviceLocator._scheduleConfigJsonMapper = ScheduleConfigJsonMapper(serviceLocator.crashReporter())
        }
        return serviceLocator._scheduleConfigJsonMapper
            ?: throw UninitializedPropertyAccessException(
                "lateinit property _scheduleConfigJsonMapper has not been initialized"
            )
    }

    /**
     * Builds a JobInfo from one job's JSON object. Returns null when the jobs array is empty, and
     * throws JSONException when schedule, name, execution_triggers or interruption_triggers is
     * missing. Missing optional fields take defaults, and a missing or malformed data_usage_limits
     * object leaves fallbackConfig in place.
     */
    @Throws(JSONException::class)
    fun create(
        jsonObject: JSONObject,
        baseOverrides: ConfigOverrides?,
        fallbackConfig: DataUsageLimits
    ): JobInfo? {
        var dataUsageLimits = fallbackConfig
        // Parsed first, so an empty job list returns null before any other required key is
        // checked; a missing jobs key still throws.
        val jobs = JsonUtils.toList(jsonObject.getJSONArray(JOBS))
        if (jobs.isEmpty()) {
            return null
        }
        val scheduleMapper = scheduleConfigJsonMapper()
        val scheduleJson = jsonObject.getJSONObject(SCHEDULE)
        // Each schedule field has its own default. For example, {} gives zero initial delay,
        // period and spacing, repeatCount -1, backoff and manual execution off, consent required
        // and type ROLLING_WINDOW. A JSONException here is reported and replaced by
        // ScheduleConfig(0).
        val schedule = try {
            val initialDelayInMs = scheduleJson.optLong(INITIAL_DELAY_IN_MS, 0L)
            val repeatPeriodInMs = scheduleJson.optLong(REPEAT_PERIOD_IN_MS, 0L)
            val repeatCount = scheduleJson.optInt(REPEAT_COUNT, -1)
            val backoffEnabled = scheduleJson.optBoolean(BACKOFF_ENABLED, false)
            val manualExecution = scheduleJson.optBoolean(MANUAL_EXECUTION, false)
            val consentRequired = scheduleJson.optBoolean(CONSENT_REQUIRED, true)
            val scheduleType = scheduleJson.optString(SCHEDULE_TYPE, "ROLLING_WINDOW")
            val spacingDelayInMs = scheduleJson.optLong(SPACING_DELAY_IN_MS, 0L)
            ScheduleConfig(
                initialDelayInMs, repeatPeriodInMs, repeatCount, backoffEnabled, manualExecution,
                consentRequired, scheduleType, spacingDelayInMs
            )
        } catch (e: JSONException) {
            scheduleMapper.crashReporter.report(e)
            ScheduleConfig(0)
        }
        // config_overrides is optional; when present it is parsed by the locator's mapper together
        // with baseOverrides, and when absent the job gets null overrides.
        val overridesJson = jsonObject.optJSONObject(CONFIG_OVERRIDES)
        val configOverrides = if (overridesJson == null) {
            null
        } else {
            (delegate as ServiceLocator).configOverridesMapper().fromJson(overridesJson, baseOverrides, false)
        }
        val name = jsonObject.getString(NAME)
        val dataEndpoint = jsonObject.optString(DATA_ENDPOINT, "")
        val executionTriggers = JsonUtils.toList(jsonObject.getJSONArray(EXECUTION_TRIGGERS))
        val interruptionTriggers = JsonUtils.toList(jsonObject.getJSONArray(INTERRUPTION_TRIGGERS))
        val isNetworkIntensive = jsonObject.optBoolean(IS_NETWORK_INTENSIVE, false)
        val useCrossTaskDelay = jsonObject.optBoolean(USE_CROSS_TASK_DELAY, false)
        val rescheduleOnFail = jsonObject.optString(RESCHEDULE_ON_FAIL_FROM_THIS_TASK_ONWARDS, "")
        // Creates the locator's data-usage-limits mapper on first use, as toJson also does.
        val serviceLocator = delegate as ServiceLocator
        if (serviceLocator._dataUsageLimitsMapper == null) {
            serviceLocator._dataUsageLimitsMapper = DataUsageLimitsMapper()
        }
        if (serviceLocator._dataUsageLimitsMapper == null) {
            throw UninitializedPropertyAccessException(
                "lateinit property _dataUsageLimitsMapper has not been initialized"
            )
        }
        // Each missing limit falls back to the matching field of fallbackConfig on its own. For
        // example, {"kilobytes": 500} with a fallback of 7 days gives 500 kilobytes over 7 days
        // and the fallback app status mode.
        try {
            val limitsJson = jsonObject.getJSONObject(DATA_USAGE_LIMITS)
            val kilobytes = JsonUtils.optLongOrNull(KILOBYTES, limitsJson) ?: fallbackConfig.kilobytes
            val days = JsonUtils.optLongOrNull(DAYS, limitsJson) ?: fallbackConfig.days
            val appStatusModeValue = JsonUtils.optIntOrNull(APP_STATUS_MODE, limitsJson)
            val appStatusMode = if (appStatusModeValue != null) {
                AppStatusMode.fromValue(appStatusModeValue)
            } else {
                fallbackConfig.appStatusMode
            }
            dataUsageLimits = DataUsageLimits(kilobytes, days, appStatusMode)
        } catch (e: JSONException) {
        }
        val excludedFromSdkDataUsageLimits = jsonObject.optBoolean(EXCLUDED_FROM_SDK_DATA_USAGE_LIMITS, false)
        // cross_task_delay_groups is optional and becomes an empty list when absent; priority
        // defaults to 0.
        val delayGroupsArray = jsonObject.optJSONArray(CROSS_TASK_DELAY_GROUPS)
        val crossTaskDelayGroups = if (delayGroupsArray != null) JsonUtils.toList(delayGroupsArray) else emptyList()
        val priority = jsonObject.optInt(PRIORITY)
        return JobInfo(
            name, dataEndpoint, schedule, jobs, executionTriggers, interruptionTriggers, isNetworkIntensive,
            useCrossTaskDelay, rescheduleOnFail, configOverrides, dataUsageLimits, excludedFromSdkDataUsageLimits,
            crossTaskDelayGroups, priority
        )
    }

    /**
     * Writes the JobInfo fields under the same keys that create reads, so create can read the
     * output back, except that an empty jobs list yields null there. A failure while building the
     * schedule object is reported, and an empty schedule object is written instead, which create
     * reads back with all defaults.
     */
    @Throws(JSONException::class)
    fun toJson(task: JobInfo): JSONObject {
        val json = JSONObject()
        json.put(NAME, task.name)
        json.put(DATA_ENDPOINT, task.dataEndpoint)
        val scheduleMapper = scheduleConfigJsonMapper()
        val scheduleConfig = task.schedule
        val scheduleJson = try {
            JSONObject().apply {
                put(INITIAL_DELAY_IN_MS, scheduleConfig.initialDelayInMs)
                put(REPEAT_PERIOD_IN_MS, scheduleConfig.repeatPeriodInMs)
                put(SPACING_DELAY_IN_MS, scheduleConfig.spacingDelayInMs)
                put(REPEAT_COUNT, scheduleConfig.repeatCount)
                put(BACKOFF_ENABLED, scheduleConfig.backoffEnabled)
                put(MANUAL_EXECUTION, scheduleConfig.manualExecution)
                put(CONSENT_REQUIRED, scheduleConfig.consentRequired)
                put(SCHEDULE_TYPE, scheduleConfig.scheduleType)
            }
        } catch (e: JSONException) {
            scheduleMapper.crashReporter.report(e)
            JSONObject()
        }
        json.put(SCHEDULE, scheduleJson)
        json.put(JOBS, JsonUtils.toJsonArray(task.jobs))
        json.put(EXECUTION_TRIGGERS, JsonUtils.toJsonArray(task.executionTriggers))
        json.put(INTERRUPTION_TRIGGERS, JsonUtils.toJsonArray(task.interruptionTriggers))
        json.put(IS_NETWORK_INTENSIVE, task.isNetworkIntensive)
        json.put(USE_CROSS_TASK_DELAY, task.useCrossTaskDelay)
        json.put(RESCHEDULE_ON_FAIL_FROM_THIS_TASK_ONWARDS, task.rescheduleOnFail)
        // An empty result is left out of the output, so create later sees no config_overrides key
        // and yields null overrides.
        val overridesJson = ConfigJsonMapper.toJson((delegate as ServiceLocator).configOverridesMapper(), task.configOverrides)
        // Only non-empty objects are written
        if (overridesJson.length() > 0) {
            json.put(CONFIG_OVERRIDES, overridesJson)
        }
        val serviceLocator = delegate as ServiceLocator
        if (serviceLocator._dataUsageLimitsMapper == null) {
            serviceLocator._dataUsageLimitsMapper = DataUsageLimitsMapper()
        }
        if (serviceLocator._dataUsageLimitsMapper == null) {
            throw UninitializedPropertyAccessException(
                "lateinit property _dataUsageLimitsMapper has not been initialized"
            )
        }
        val limits = task.dataUsageLimits
        // If any put fails, the catch yields an empty object, which the length check below leaves
        // out; create then falls back to its fallbackConfig for all three limits.
        val limitsJson = try {
            JSONObject().apply {
                put(KILOBYTES, limits.kilobytes)
                put(DAYS, limits.days)
                put(APP_STATUS_MODE, limits.appStatusMode.value)
            }
        } catch (e: JSONException) {
            JSONObject()
        }
        if (limitsJson.length() > 0) {
            json.put(DATA_USAGE_LIMITS, limitsJson)
        }
        json.put(EXCLUDED_FROM_SDK_DATA_USAGE_LIMITS, task.excludedFromSdkDataUsageLimits)
        json.put(CROSS_TASK_DELAY_GROUPS, JsonUtils.toJsonArray(task.crossTaskDelayGroups))
        json.put(PRIORITY, task.priority)
        return json
    }

    /**
     * Location may be null. With the location_callback feature, TaskStatusCallback completes the
     * source. Otherwise the source is completed with null right after the update is requested.
     */
    override fun accept(client: ApiSpec.Client, result: Any) {
        // The delegate is the Location to push, stored through the Any? constructor; result must
        // be a TaskCompletionSource, or the cast throws.
        val location = delegate as Location?
        val locationClient = client as LocationClient
        val completionSource = result as TaskCompletionSource<Any?>
        LocationApis.clientKey
        if (locationClient.hasFeature(a5.LocationFeatures.LOCATION_CALLBACK)) {
            (locationClient.getService() as LocationManagerService).setMockLocation(
                location,
                TaskStatusCallback(null, completionSource)
            )
        } else {
            (locationClient.getService() as LocationManagerService).setMockLocation(location)
            completionSource.setResult(null)
        }
    }

    /**
     * Returns FlagOverrides wrapped in PresentValue only on eng or userdebug builds whose tags
     * contain dev-keys or test-keys and where overrides.txt exists; every other case returns
     * AbsentValue. I/O errors while reading surface as RuntimeException.
     */
    override fun get(): Any? {
        var context = delegate as Context
        FlagStore.lock
        val type = Build.TYPE
        val tags = Build.TAGS
        val result = if (type != "eng" && type != "userdebug" ||
            !tags.contains("dev-keys") && !tags.contains("test-keys")
        ) {
            AbsentValue.INSTANCE
        } else {
            // On API 24 and later the lookup moves to device-protected storage, so a
            // credential-protected context and a device-protected one resolve to the same
            // directory.
            if (Build.VERSION.SDK_INT >= 24 && !context.isDeviceProtectedStorage) {
                context = context.createDeviceProtectedStorageContext()
            }
            // Disk reads and writes are permitted on this thread while the file is opened and
            // read; the finally restores the policy saved here even when reading throws.
            val policy = StrictMode.allowThreadDiskReads()
            try {
                StrictMode.allowThreadDiskWrites()
                // getDir may create the directory; a RuntimeException from it is treated as no
                // file.
                val file: File? = try {
                    File(context.getDir("phenotype_hermetic", 0), "overrides.txt")
                } catch (e: RuntimeException) {
                    null
                }
                val fileValue = if (file != null && file.exists()) PresentValue(file) else AbsentValue.INSTANCE
                if (fileValue.isPresent()) {
                    val overridesFile = fileValue.get() as File
                    val overrides = try {
                        val reader = BufferedReader(InputStreamReader(FileInputStream(overridesFile)))
                        val parsed = try {
                            val flags = HashMap<String, HashMap<String, String>>()
                            val decodedValues = HashMap<String, String>()
                            while (true) {
                                // Lines that do not split into three parts, blank ones included,
                                // are skipped. The value part keeps any further spaces: for
                                // example, "com.pkg my%20flag a b" gives package com.pkg, flag "my
                                // flag" and value "a b".
                                val line = reader.readLine() ?: break
                                // Each line is "<package> <flag> <value>"
                                val parts = line.split(" ", limit = 3)
                                if (parts.size != 3) {
                                    if (line.length != 0) {
                                        "Invalid: $line"
                                    }
                                    continue
                                }
                                val packageName = String(parts[0].toCharArray())
                                val flagName = Uri.decode(String(parts[1].toCharArray()))
                                // Decoded values are memoized by their raw text; a decoded value
                                // of 1024 characters or more is cached only when decoding returned
                                // the same instance as its input.
                                var value = decodedValues[parts[2]]
                                if (value == null) {
                                    val rawValue = String(parts[2].toCharArray())
                                    val decoded: String = Uri.decode(rawValue)
                                    value = decoded
                                    if (decoded.length < 1024 || decoded === rawValue) {
                                        decodedValues[rawValue] = decoded
                                    }
                                }
                                // A later line for the same package and flag overwrites the
                                // earlier one.
                                if (!flags.containsKey(packageName)) {
                                    flags[packageName] = HashMap()
                                }
                                flags[packageName]!![flagName] = value
                            }
                            StringBuilder(overridesFile.toString().length + 7)
                            FlagOverrides(flags)
                        } catch (e: Throwable) {
                            try {
                                reader.close()
                            } catch (closeError: Throwable) {
                            }
                            throw e
                        }
                        reader.close()
                        parsed
                    } catch (e: IOException) {
                        throw RuntimeException(e)
                    }
                    PresentValue(overrides)
                } else {
                    AbsentValue.INSTANCE
                }
            } finally {
                StrictMode.setThreadPolicy(policy)
            }
        }
        return result
    }

    /**
     * Creates a one-count latch, so the first of onSuccess, onFailure or onCanceled brings it to
     * zero; further countDown calls leave it at zero.
     */
    constructor(mode: Int) {
        delegate = CountDownLatch(1)
    }

    constructor(dateTimeRepository: DateTimeRepository) {
        delegate = dateTimeRepository
    }

    constructor(crashReporter: CrashReporter) {
        delegate = crashReporter
    }

    constructor(serviceLocator: ServiceLocator) {
        delegate = serviceLocator
    }

    /**
     * Leaves delegate null: logEvent then drops events until register supplies a sink, and accept
     * passes a null location.
     */
    constructor()

    /**
     * All three callbacks count down the same latch, so success, failure and cancellation cannot
     * be told apart through it.
     */
    override fun onCanceled() {
        (delegate as CountDownLatch).countDown()
    }

    override fun onFailure(exception: Exception) {
        (delegate as CountDownLatch).countDown()
    }

    override fun onSuccess(result: Any?) {
        (delegate as CountDownLatch).countDown()
    }

    companion object {

        /**
         * Produces {"name": name, "parameters": {...}} with each bundle key copied as is. A NaN or
         * infinite numeric value makes put throw JSONException, which logEvent swallows.
         */
        @JvmStatic
        fun serializeEvent(bundle: Bundle, name: String): String {
            val event = JSONObject()
            val parameters = JSONObject()
            for (key in bundle.keySet()) {
                parameters.put(key, bundle.get(key))
            }
            event.put("name", name)
            event.put("parameters", parameters)
            return event.toString()
        }

        private const val NAME = "name"
        private const val DATA_ENDPOINT = "data_endpoint"
        private const val SCHEDULE = "schedule"
        private const val JOBS = "jobs"
        private const val EXECUTION_TRIGGERS = "execution_triggers"
        private const val INTERRUPTION_TRIGGERS = "interruption_triggers"
        private const val IS_NETWORK_INTENSIVE = "is_network_intensive"
        private const val USE_CROSS_TASK_DELAY = "use_cross_task_delay"
        private const val RESCHEDULE_ON_FAIL_FROM_THIS_TASK_ONWARDS = "reschedule_on_fail_from_this_task_onwards"
        private const val CONFIG_OVERRIDES = "config_overrides"
        private const val DATA_USAGE_LIMITS = "data_usage_limits"
        private const val EXCLUDED_FROM_SDK_DATA_USAGE_LIMITS = "excluded_from_sdk_data_usage_limits"
        private const val CROSS_TASK_DELAY_GROUPS = "cross_task_delay_groups"
        private const val PRIORITY = "priority"

        private const val INITIAL_DELAY_IN_MS = "initial_delay_in_ms"
        private const val REPEAT_PERIOD_IN_MS = "repeat_period_in_ms"
        private const val SPACING_DELAY_IN_MS = "spacing_delay_in_ms"

        private const val SCHEDULE_TYPE = "schedule_type"

        private const val REPEAT_COUNT = "repeat_count"
        private const val BACKOFF_ENABLED = "backoff_enabled"
        private const val MANUAL_EXECUTION = "manual_execution"
        private const val CONSENT_REQUIRED = "consent_required"

        private const val KILOBYTES = "kilobytes"
        private const val DAYS = "days"
        private const val APP_STATUS_MODE = "app_status_mode"
    }
}
