/*
 * Robolectric tests for the process information and the resettable id, each reached through a
 * fresh service locator. The first test registers packages that answer the collector intent in the
 * shadow package manager and checks how the designated-collector answer changes as a second
 * package is added. The second test fakes the running process list so the process name can be read
 * back. It then checks that a second locator returns the same resettable id.
 */
package app.secrets

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Process
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.freshLocator

@RunWith(RobolectricTestRunner::class)
class ProcessInfoTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun addCollector(pkg: String) {
        // Registers a resolve entry for the collector intent that names pkg, so intent queries
        // list pkg; entries pile up across calls within one test.
        val info = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.R" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent("com.raltatia.IS_DATA_COLLECTOR"), info)
    }

    @Test
    fun theAppCollectsUnlessTheFirstChoicePackageDeclaresTheReceiver() {
        // The info is taken before any collector exists, and its answer still changes after later
        // registrations, so it reads the package manager when asked rather than when made.
        val info = freshLocator().processInfo()
        addCollector("a.other.app")
        assertTrue(info.isDesignatedCollector())
        // With this package listed after the other one, the expected answer flips to false.
        addCollector("com.staircase3.raltatia.app")
        assertFalse(info.isDesignatedCollector())
    }

    @Test
    fun processNameComesFromTheRunningProcessAndTheIdStaysPut() {
        val locator = freshLocator()
        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // The shadow ActivityManager reports one process, under the current pid, whose name is the
        // package name plus a suffix.
        shadowOf(am).setProcesses(listOf(ActivityManager.RunningAppProcessInfo(
            "${app.packageName}:raltatia_sdk", Process.myPid(), null)))
        assertEquals("${app.packageName}:raltatia_sdk", locator.processInfo().getProcessName())
        val id = locator.resettableIdRepository().getResettableId()
        // A second, separate locator must give the same id, so the id outlives the locator
        // instance that first produced it.
        assertEquals(id, freshLocator().resettableIdRepository().getResettableId())
    }
}
