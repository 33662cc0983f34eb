/*
 * Checks that JobSpecCodec turns task JSON into a task config and back. The task's own
 * data_usage_limits win over the defaults passed in, fields it omits come from those defaults, and
 * its overrides are merged with the base ones.
 */
package config

import app.config.DataUsageLimits
import app.fusedlocation.JobSpecCodec
import app.secrets.AppStatusMode
import device.info.ServiceLocator
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class JobSpecCodecTest {
    private val codec = JobSpecCodec(ServiceLocator.from(RuntimeEnvironment.getApplication()))
    private val base = ConfigOverrides(JSONObject("{\"a\": 1}"))

    @Test
    fun taskConfigRoundTripsWithLimitFallbacks() {
        val json = JSONObject(
            """{"name": "t", "jobs": ["DOWNLOAD", "UPLOAD"], "schedule": {"repeat_count": 2},
            "execution_triggers": ["SCREEN_ON"], "interruption_triggers": ["SCREEN_OFF"], "priority": 4,
            "config_overrides": {"b": 2}, "data_usage_limits": {"kilobytes": 500, "app_status_mode": 2}}"""
        )
        // days is absent from the task's limits, so 30 comes from the passed defaults; kilobytes
        // 500 and app_status_mode 2 (BACKGROUND) come from the JSON.
        val task = codec.create(json, base, DataUsageLimits(days = 30))!!
        assertEquals(DataUsageLimits(500, 30, AppStatusMode.BACKGROUND), task.dataUsageLimits)
        assertEquals(2, task.schedule.repeatCount)
        assertEquals("ROLLING_WINDOW", task.schedule.scheduleType)
        // Two keys: a from the base overrides and b from the task's own.
        assertEquals(2, task.configOverrides!!.values.length())
        // The second decode gets DataUsageLimits() as fallback, so equality shows the first task's
        // limits and overrides survive toJson.
        assertEquals(task, codec.create(codec.toJson(task), base, DataUsageLimits()))
    }

    @Test(expected = JSONException::class)
    fun noJobsGiveNoTaskButAMissingNameThrows() {
        // An empty jobs array gives null; the next call has a job but no name, which throws the
        // expected JSONException.
        assertNull(codec.create(JSONObject("{\"jobs\": []}"), null, DataUsageLimits()))
        codec.create(JSONObject("{\"jobs\": [\"X\"], \"schedule\": {}}"), null, DataUsageLimits())
    }
}
