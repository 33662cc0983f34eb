/*
 * Tests how analytics events reach crash reporting and how the analytics SDK is started. The first
 * test puts a spy listener on the connector and a breadcrumb sink on DeferredAnalytics, then joins
 * them through FirebaseDeferredHandler. App events must become breadcrumbs, while the crash
 * logger's event goes out through the connector without waiting for a timeout. The second test
 * lets the app's own SdkInitTask finish, runs it again with a known key and follows its receiver
 * through the initialisation broadcast.
 */
package app.listeners

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import app.secrets.AnalyticsBootstrap
import app.secrets.SdkInitTask
import breadcrumbs.BreadcrumbSink
import connector.AnalyticsConnection
import crashanalytics.DeferredAnalytics
import eventlogging.BlockingEventLogger
import firebase.AnalyticsConnectorStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.freshLocator
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AnalyticsForwardingTest {
    private val connector = AnalyticsConnectorStandIn()
    private val analytics = DeferredAnalytics()
    private val breadcrumbs = mutableListOf<String>()
    private val seen = mutableListOf<String>()

    /** The connector arrives: FirebaseDeferredHandler hooks crash reporting's analytics up to it. */
    private fun connect() = FirebaseDeferredHandler(analytics).onDeferred { connector }

    private fun bundleOf(key: String, value: String) = Bundle().apply { putString(key, value) }

    @Test
    fun analyticsEventBecomesBreadcrumbAndCrashEventIsLogged() {
        // Records the origin, the name and the "k" parameter of each event the connector sends
        // out.
        connector.registerListener("spy", object : AnalyticsConnection.Listener {
            override fun onEvent(origin: String, name: String, params: Bundle?) {
                seen.add("$origin/$name/${params?.getString("k")}")
            }
        })
        analytics.breadcrumbFeed().register(object : BreadcrumbSink {
            override fun record(breadcrumb: String) {
                breadcrumbs.add(breadcrumb)
            }
        })
        connect()

        connector.logEvent("app", "purchase", bundleOf("item", "pro"))
        // An app event is recorded as one breadcrumb: the "$A$:" prefix followed by JSON of its
        // name and parameters.
        assertEquals(listOf("\$A\$:{\"name\":\"purchase\",\"parameters\":{\"item\":\"pro\"}}"), breadcrumbs)

        // The crash event goes out through the connector; its return ("clx") releases the logger
        // at once and makes no breadcrumb.
        val start = System.nanoTime()
        analytics.analyticsEventLogger().logEvent(bundleOf("k", "crash"))
        // Returning at least 100 ms before BlockingEventLogger.TIMEOUT tells a prompt release
        // apart from a wait that ran out.
        assertTrue(System.nanoTime() - start < TimeUnit.MILLISECONDS.toNanos(BlockingEventLogger.TIMEOUT - 100))
        assertEquals("clx/_ae/crash", seen.last())
        // Still one breadcrumb, since the crash event adds none.
        assertEquals(1, breadcrumbs.size)
        // The directory that the job factory names for crash files must exist as a directory.
        assertTrue(job.JobFactory(RuntimeEnvironment.getApplication().baseContext as Any).getCrashlyticsDirectory()!!.isDirectory)
    }

    @Test
    fun analyticsSdkGetsItsKeyAndCollectsOnceTheSdkSaysItIsReady() {
        val app = RuntimeEnvironment.getApplication()
        freshLocator()
        val prefs = app.getSharedPreferences("analytics_sdk", Context.MODE_PRIVATE)
        // the app's start runs its own SdkInitTask on a thread: let it store its key first
        val started = System.currentTimeMillis() + 5000
        while (prefs.getString("api_key", null) == null && System.currentTimeMillis() < started) Thread.sleep(10)
        // Unregistering and clearing the flag first means the run below must register the receiver
        // itself to pass.
        AnalyticsBootstrap.analyticsSDK.unRegisterReceiver(app, AnalyticsBootstrap.sdkReceiver)
        AnalyticsBootstrap.receiverRegistered = false
        SdkInitTask(app, "api-key").run()
        assertEquals("api-key", prefs.getString("api_key", null))
        assertTrue(AnalyticsBootstrap.receiverRegistered)

        // The broadcast makes the receiver unregister. The collecting flag may be stored after the
        // looper drains, so it is awaited for up to five seconds.
        app.sendBroadcast(Intent("SdkInitializationComplete"))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(AnalyticsBootstrap.receiverRegistered)
        val until = System.currentTimeMillis() + 5000
        while (!prefs.getBoolean("collecting", false) && System.currentTimeMillis() < until) Thread.sleep(10)
        assertTrue(prefs.getBoolean("collecting", false))
    }
}
