package app.secrets

import android.app.ActivityManager
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Process
import app.consent.ConsentAwareSdk
import app.consent.RaltaTiaSdk
import app.monitor.AppVisibilityRepository
import app.permissions.PermissionChecker
import app.preferences.PreferencesManager
import app.scheduler.ExecutionType
import app.util.putEnumExtra
import com.raltatia.sdk.data.task.JobSchedulerTaskExecutorService
import com.raltatia.sdk.data.task.TaskSdkService
import com.raltatia.sdk.domain.ApplicationLifecycleListener
import crypto.Cryptor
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

@RunWith(RobolectricTestRunner::class)
class SdkEntryTest {
    private val app = RuntimeEnvironment.getApplication()
    private val locator = freshLocator().apply { _executor = InlineExecutorService() }
    private val jobs = app.getSystemService(JobScheduler::class.java)!!

    private fun inProcess(suffix: String) = shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
        .setProcesses(listOf(ActivityManager.RunningAppProcessInfo(app.packageName + suffix, Process.myPid(), null)))

    private fun send(type: ExecutionType, extras: Bundle.() -> Unit = {}) {
        val bundle = Bundle().apply { putEnumExtra("EXECUTION_TYPE", type); extras() }
        Robolectric.buildService(TaskSdkService::class.java, Intent(app, TaskSdkService::class.java).putExtras(bundle))
            .create().startCommand(0, 1)
    }

    @Test
    fun theAppProcessHandsTheKeyToTheSdkProcessAsAJob() {
        inProcess("")
        SdkFacade.initialise(app, "client-key")
        val job = jobs.allPendingJobs.single()
        assertEquals(JobSchedulerTaskExecutorService::class.java.name, job.service.className)
        assertEquals("INITIALISE_SDK", job.transientExtras.getString("EXECUTION_TYPE"))
        assertEquals("client-key", job.transientExtras.getString("API_KEY"))
    }

    @Test
    fun theSdkProcessStoresTheKeyStartsTheTasksAndSaysItIsReady() {
        inProcess(":raltatia_sdk")
        val key = ByteArray(32) { 7 }
        locator._cryptor = Cryptor(key)
        val json = """{"client":{"hmac":"h","id":"i","secret":"s","code":"c","sentryUrl":""},"endpoints":{"api":"http://127.0.0.1:1","data":"d"}}"""
        val clientKey = Base64Coder().encode(AesCryptor().encrypt(key, json.toByteArray()))
        SdkInitializer.initialising.set(false)
        locator._executor = java.util.concurrent.Executors.newSingleThreadExecutor()
        SdkFacade.initialise(app, clientKey)
        locator.executor().submit {}.get()
        assertEquals(clientKey, locator.secureInfoRepository().readApiKey())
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
        val visibility: AppVisibilityRepository = locator._appVisibilityRepository!!
        assertTrue(visibility.isVisible && visibility.hasBeenVisible)
    }

    @Test
    fun theAppsLifecycleSendsItsVisibilityToTheSdkProcess() {
        ApplicationLifecycleListener(locator.crashController()).onStop(androidx.lifecycle.ProcessLifecycleOwner.get())
        val extras = jobs.allPendingJobs.single().transientExtras
        assertEquals("SET_APP_VISIBLE", extras.getString("EXECUTION_TYPE"))
        assertFalse(extras.getBoolean("APP_VISIBLE", true))
    }

    @Test
    fun consentIsStoredAndHandedOnAndCollectionFollowsIt() {
        inProcess("")
        val sdk = ConsentAwareSdk(app, PreferencesManager(app), RaltaTiaSdk(app), PermissionChecker(app))
        val analytics = app.getSharedPreferences("analytics_sdk", Context.MODE_PRIVATE)
        locator.configRepository().setEnabled(false)
        sdk.startCollection()
        assertTrue(PreferencesManager(app).sharedPreferences().getBoolean("pref_has_user_agreed_to_collect_data", false))
        val extras = jobs.allPendingJobs.single().transientExtras
        assertEquals("SET_CONSENT", extras.getString("EXECUTION_TYPE"))
        assertTrue(extras.getBoolean("CONSENT_GIVEN"))
        assertTrue(analytics.getBoolean("collecting", false))
        sdk.stopCollection()
        assertFalse(PreferencesManager(app).sharedPreferences().getBoolean("pref_has_user_agreed_to_collect_data", true))
        assertFalse(analytics.getBoolean("collecting", true))
        assertEquals(locator.resettableIdRepository().getResettableId(), sdk.getAppIdentifier())
        assertFalse(RaltaTiaSdk(app).isCollecting())
    }
}
