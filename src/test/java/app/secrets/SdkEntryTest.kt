/*
 * Robolectric tests for the SDK entry path: SdkFacade.initialise, the TaskSdkService command
 * handler and the consent wrapper used by the app. The process the test pretends to run in, set
 * through inProcess, decides what initialise does. In the main process it schedules one job
 * carrying the key; in the suffixed process it stores the key, schedules task setup and broadcasts
 * readiness. Commands reach the service as intent extras holding an EXECUTION_TYPE and its
 * arguments. Some tests replay the transient extras of pending jobs through that same path to
 * finish what the app process started.
 */
package app.secrets

import android.app.ActivityManager
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.Process
import app.consent.ConsentAwareSdk
import app.consent.RaltaTiaSdk
import app.monitor.AppVisibilityRepository
import checker.PermissionChecker
import app.preferences.PreferencesManager
import app.scheduler.ExecutionType
import app.util.putEnumExtra
import androidx.startup.InitializationProvider
import com.raltatia.sdk.data.task.JobSchedulerTaskExecutorService
import com.raltatia.sdk.data.task.TaskSdkService
import crypto.Cryptor
import meteor.test.and.grade.internet.connection.speed.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.util.concurrent.InlineExecutorService
import secretscrypto.AesCryptor
import secretscrypto.Base64Coder
import testsupport.freshLocator
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SdkEntryTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * InlineExecutorService runs submitted work on the calling thread, so a command's effects can
     * be asserted as soon as send returns.
     */
    private val locator = freshLocator().apply { _executor = InlineExecutorService() }
    private val jobs = app.getSystemService(JobScheduler::class.java)!!

    /**
     * Makes the shadow ActivityManager report one process under the current pid, named by the
     * package name plus suffix; an empty suffix gives the plain package name.
     */
    private fun inProcess(suffix: String) = shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
        .setProcesses(listOf(ActivityManager.RunningAppProcessInfo(app.packageName + suffix, Process.myPid(), null)))

    private fun send(type: ExecutionType, extras: Bundle.() -> Unit = {}) =
        send(Bundle().apply { putEnumExtra("EXECUTION_TYPE", type); extras() })

    /**
     * Builds the service, creates it and calls onStartCommand once with start id 1, as the system
     * does for a started service.
     */
    private fun send(bundle: Bundle) {
        Robolectric.buildService(TaskSdkService::class.java, Intent(app, TaskSdkService::class.java).putExtras(bundle))
            .create().startCommand(0, 1)
    }

    @Test
    fun theAppProcessHandsTheKeyToTheSdkProcessAsAJob() {
        inProcess("")
        SdkFacade.initialise(app, "client-key")
        // single() fails unless exactly one job is pending, so initialise in the main process must
        // schedule nothing else.
        val job = jobs.allPendingJobs.single()
        assertEquals(JobSchedulerTaskExecutorService::class.java.name, job.service.className)
        assertEquals("INITIALISE_SDK", job.transientExtras.getString("EXECUTION_TYPE"))
        assertEquals("client-key", job.transientExtras.getString("API_KEY"))
    }

    @Test
    fun theSdkProcessStoresTheKeyStartsTheTasksAndSaysItIsReady() {
        inProcess(":raltatia_sdk")
        // The same key seeds the locator's Cryptor and encrypts the JSON below, so the client key
        // built from it can be decrypted.
        val key = ByteArray(32) { 7 }
        locator._cryptor = Cryptor(key)
        val json = """{"client":{"hmac":"h","id":"i","secret":"s","code":"c","sentryUrl":""},"endpoints":{"api":"http://127.0.0.1:1","data":"d"}}"""
        val clientKey = Base64Coder().encode(AesCryptor().encrypt(key, json.toByteArray()))
        // The flag sits on SdkInitializer itself, not on the fresh locator, so it is reset by hand
        // here.
        SdkInitializer.initialising.set(false)
        // A real single-thread executor replaces the inline one; it runs tasks one at a time in
        // order, so waiting on the empty task submitted after initialise returns only once the
        // earlier work is done.
        locator._executor = java.util.concurrent.Executors.newSingleThreadExecutor()
        SdkFacade.initialise(app, clientKey)
        locator.executor().submit {}.get()
        assertEquals(clientKey, locator.secureInfoRepository().readApiKey())
        // Storing the key must lead to exactly one pending job, of type INITIALISE_TASKS.
        assertEquals("INITIALISE_TASKS", jobs.allPendingJobs.single().transientExtras.getString("EXECUTION_TYPE"))
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "SdkInitializationComplete" })
    }

    @Test
    fun commandsReachingTheServiceSetConsentTheKillSwitchAndVisibility() {
        send(ExecutionType.SET_CONSENT) { putBoolean("CONSENT_GIVEN", true) }
        assertTrue(locator.consentRepository().isConsentGiven())
        assertTrue(SdkFacade.isEnabled(app))
        send(ExecutionType.DISABLE_SDK)
        assertFalse(SdkFacade.isEnabled(app))
        send(ExecutionType.ENABLE_SDK)
        assertTrue(SdkFacade.isEnabled(app))
        send(ExecutionType.SET_APP_VISIBLE) { putBoolean("APP_VISIBLE", true) }
        // The repository is read from the locator's backing field; the !! holds because the
        // SET_APP_VISIBLE command has filled it by now.
        val visibility: AppVisibilityRepository = locator._appVisibilityRepository!!
        assertTrue(visibility.isVisible && visibility.hasBeenVisible)
    }

    @Test
    fun theLauncherActivityGoingToTheBackgroundHidesTheAppFromTheTriggers() {
        inProcess("")
        // Android creates the manifest's providers at process start; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        SdkFacade.initialise(app, "client-key")
        // Taking the launcher activity through setup and then pause and stop is what schedules the
        // visibility jobs read below.
        Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop()
        // Advancing the main looper one second lets work posted with a delay of up to that long
        // run before the jobs are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Replays every pending SET_APP_VISIBLE job, sorted by id, through the service; afterwards
        // the app must have been both visible and hidden and must end hidden.
        jobs.allPendingJobs.sortedBy { it.id }.map { it.transientExtras }
            .filter { it.getString("EXECUTION_TYPE") == "SET_APP_VISIBLE" }.forEach { send(it) }
        val visibility: AppVisibilityRepository = locator._appVisibilityRepository!!
        assertTrue(visibility.hasBeenVisible && visibility.hasBeenHidden)
        assertFalse(visibility.isVisible)
    }

    @Test
    fun agreeingHandsConsentToTheEnabledSdkAndStoppingTakesItBack() {
        inProcess("")
        val raltaTiaSdk = RaltaTiaSdk(app)
        val sdk = ConsentAwareSdk(app, PreferencesManager(app), raltaTiaSdk, PermissionChecker(app))
        val analytics = app.getSharedPreferences("analytics_sdk", Context.MODE_PRIVATE)
        val agreed = { PreferencesManager(app).sharedPreferences().getBoolean("pref_has_user_agreed_to_collect_data", false) }
        // Lists the CONSENT_GIVEN value of each pending SET_CONSENT job in id order, so each
        // consent change shows up as one more entry.
        val consents = { jobs.allPendingJobs.sortedBy { it.id }.map { it.transientExtras }
            .filter { it.getString("EXECUTION_TYPE") == "SET_CONSENT" }.map { it.getBoolean("CONSENT_GIVEN") } }
        assertTrue(SdkFacade.isEnabled(app))
        // Starting must set the agreed preference, start the SDK, set the analytics flag and
        // schedule one consent job carrying true.
        sdk.startCollection()
        assertTrue(agreed() && raltaTiaSdk.isCollecting() && analytics.getBoolean("collecting", false))
        assertEquals(listOf(true), consents())
        sdk.stopCollection()
        // The defaults here are the opposite of the start check (true for collecting), so a
        // missing key also fails; stopping must leave all three false.
        assertFalse(agreed() || raltaTiaSdk.isCollecting() || analytics.getBoolean("collecting", true))
        // The first job stays pending and a second one carrying false is added after it.
        assertEquals(listOf(true, false), consents())
        assertEquals(locator.resettableIdRepository().getResettableId(), sdk.getAppIdentifier())
    }
}
