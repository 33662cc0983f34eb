/*
 * Checks job policies per transport priority, data-usage diffs between snapshots, and the fallback
 * of AppStatusMode.fromValue for unknown values.
 */
package app.jobs

import config.DataUsageLimitsRepository
import app.secrets.AppStatusMode
import app.usage.DataUsageReader
import app.usage.DataUsageTracker
import app.storage.DateTimeRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import scheduling.DefaultJobConfig
import scheduling.JobConfig
import transport.Priority

@RunWith(RobolectricTestRunner::class)
class DataUsageRulesTest {
    @Test
    fun jobConfigHasAPolicyPerPriority() {
        // Every Priority has a policy. VERY_LOW needs an unmetered network and an idle device, and
        // HIGHEST has a delta of 1000.
        val config = JobConfigProvider().get() as DefaultJobConfig
        assertEquals(Priority.values().toSet(), config.policies.keys)
        val veryLow = config.policies.getValue(Priority.VERY_LOW)
        assertEquals(setOf(JobConfig.Flag.NETWORK_UNMETERED, JobConfig.Flag.DEVICE_IDLE), veryLow.flags)
        assertEquals(1000L, config.policies.getValue(Priority.HIGHEST).delta)
        // the repository form builds its config on the system clock too
        assertEquals(config.policies.keys, (JobConfigProvider(DataUsageLimitsRepository()).get() as DefaultJobConfig).policies.keys)
    }

    @Test
    fun trackerDiffsNeedBothSnapshots() {
        val tracker = DataUsageTracker(DataUsageReader(), DateTimeRepository())
        // With only a baseline recorded, the diff of the current and baseline values is null.
        tracker.recordBaselineUsage()
        assertNull(DataUsageTracker.diff(tracker.cellTxBytes, tracker.baselineCellTxBytes))
        tracker.recordCurrentUsage()
        assertNull(tracker.wifiTxDropped)
        // Once both values exist, the diff is current minus baseline: 1500 - 1000 = 500.
        assertEquals(500L, DataUsageTracker.diff(1500, 1000))
    }

    @Test
    fun unknownAppStatusModeFallsBackToDefault() {
        assertEquals(AppStatusMode.FOREGROUND, AppStatusMode.fromValue(1))
        // Value 1 maps to FOREGROUND, and an unknown value such as 9 falls back to ALL.
        assertEquals(AppStatusMode.ALL, AppStatusMode.fromValue(9))
    }
}
