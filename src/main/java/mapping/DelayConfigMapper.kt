/*
 * Converts cross-task delays between JSON and CrossTaskDelay. DelayConfigMapper reads a task
 * config's whole cross_task_delays array through CrossTaskDelayMapper, which reads and writes a
 * single delay.
 */
package mapping

import config.CrossTaskDelay
import config.CrossTaskDelayConfig
import json.JsonUtils
import org.json.JSONArray
import org.json.JSONObject
import reporting.CrashReporter

/** Reads the task config's cross_task_delays; a delay that fails to read is reported and skipped. */
class DelayConfigMapper(val delayMapper: CrossTaskDelayMapper, val crashReporter: CrashReporter) {
    fun fromJson(json: JSONObject?): CrossTaskDelayConfig {
        // A null config or a missing array gives an empty CrossTaskDelayConfig rather than an
        // error.
        val array = json?.optJSONArray("cross_task_delays") ?: JSONArray()
        val delays = (0 until array.length()).mapNotNull {
            // The try wraps each element, so a bad entry, such as one missing delay_in_ms or one
            // that is not an object, is reported and dropped while the others are kept.
            try {
                delayMapper.fromJson(array.getJSONObject(it))
            } catch (e: Exception) {
                crashReporter.report(e)
                null
            }
        }
        return CrossTaskDelayConfig(delays)
    }
}

class CrossTaskDelayMapper {
    fun toJson(delay: CrossTaskDelay): JSONObject = JSONObject()
        .put("tag", delay.tag)
        .put("triggers", JsonUtils.toJsonArray(delay.triggers))
        .put("delay_in_ms", delay.delayMillis)

    /**
     * tag and triggers are optional with defaults, but delay_in_ms is required: getLong throws
     * JSONException without it.
     */
    fun fromJson(json: JSONObject) = CrossTaskDelay(
        json.optString("tag", ""),
        JsonUtils.toList(json.optJSONArray("triggers") ?: JSONArray()),
        json.getLong("delay_in_ms")
    )
}
