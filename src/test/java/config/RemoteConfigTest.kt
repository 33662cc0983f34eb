/*
 * Runs the remote-config flow end to end. The SDK is initialised with an encrypted client key
 * whose endpoints point at a local backend serving a config file. The update_config alarm fetches
 * and applies that config, and the scheduled task t1 then fetches again. A second test loads a
 * corrupt stored config. waitFor and fire poll because fetching and scheduling run on executor
 * threads.
 */
package config

import android.app.ActivityManager
import android.app.AlarmManager
import android.content.Context
import android.os.Looper
import android.os.Process
import app.monitor.ConfigRepositoryImpl
import app.secrets.SdkFacade
import app.secrets.SdkInitializer
import backend.SdkBackend
import crypto.Cryptor
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import secretscrypto.AesCryptor
import secretscrypto.Base64Coder
import testsupport.alarmOf
import testsupport.freshLocator
import java.io.File
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {
    private val app = RuntimeEnvironment.getApplication()
    private val locator = freshLocator()
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))

    private fun waitFor(done: () -> Boolean) {
        // Up to 201 checks 50 ms apart, about 10 s, then fails if done is still false.
        for (i in 0..200) if (!done()) Thread.sleep(50)
        assertTrue(done())
    }

    /** Fires the alarm of the task named [name] once it is set. */
    private fun fire(name: String) {
        waitFor { alarms.alarmOf(name) != null }
        alarms.alarmOf(name)!!.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aFreshSdkFetchesItsConfigSchedulesItsTasksAndKeepsItWhenTheNextIsUnreadable() {
        // Lists a process under this pid whose name is the package name plus the SDK process
        // suffix.
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setProcesses(
            listOf(ActivityManager.RunningAppProcessInfo(app.packageName + ":raltatia_sdk", Process.myPid(), null))
        )
        // The backend answers config requests with this file, so rewriting it changes what the
        // next fetch reads.
        val file = File.createTempFile("config", ".json").apply { writeText(CONFIG) }
        SdkBackend(file).use { backend ->
            val key = ByteArray(32) { 7 }
            // The cryptor's key is the same one that encrypts the client JSON below.
            locator._cryptor = Cryptor(key)
            locator._executor = Executors.newCachedThreadPool()
            val json = """{"client":{"hmac":"h","id":"i","secret":"s","code":"c","sentryUrl":""},
                "endpoints":{"api":"${backend.url}","data":"${backend.url}/results"}}"""
            // Clears the initialising flag so initialise does not skip its work because of an
            // earlier test.
            SdkInitializer.initialising.set(false)
            // initialise takes the client JSON AES-encrypted with the key, then Base64-encoded.
            SdkFacade.initialise(app, Base64Coder().encode(AesCryptor().encrypt(key, json.toByteArray())))
            val repository = { locator.configRepository() as ConfigRepositoryImpl }

            fire("update_config")
            // h1 is CONFIG's config_hash, so this waits until the fetched config is applied.
            waitFor { repository().config.configHash == "h1" }
            assertEquals(3, repository().getJobConfig("t1").overrides.values.getInt("timeout"))
            // The one cross-task delay of 60000 ms in task_config reaches the profile.
            assertEquals(60000L, repository().getProfile().crossTaskDelayConfig.delays.single().delayMillis)

            // t1's own fetch finds an unreadable config: the error is its result, the old config stays
            file.writeText("{\"content\": {}}")
            fire("t1")
            waitFor { backend.uploads.isNotEmpty() }
            // t1's SEND_SINGLE_TASK_RESULT job uploads one array holding the UPDATE_CONFIG row,
            // whose result is the JSONException.
            val sent = JSONArray(String(backend.uploads.single().body))
            assertEquals(1, sent.length())
            assertEquals("t1", sent.getJSONObject(0).getString("task_name"))
            assertEquals("UPDATE_CONFIG", sent.getJSONObject(0).getString("job_name"))
            assertTrue(sent.getJSONObject(0).getString("result"), sent.getJSONObject(0).getString("result").contains("JSONException"))
            assertEquals("h1", repository().config.configHash)
            // A new repository built from the locator loads the same config, so the stored copy
            // was not replaced either.
            assertEquals(repository().config, ConfigRepositoryImpl(locator).config)
        }
    }

    @Test
    fun unreadableStoredConfigIsDroppedAndKillSwitchKept() {
        locator.keyValueStore.putString("sdk_config_json-back", "not json")
        locator.keyValueStore.putBoolean("sdk_enabled", false)
        val repository = ConfigRepositoryImpl(locator)
        // sdk_enabled false is kept even though the stored config is dropped, so both checks
        // report false.
        assertFalse(repository.isEnabled())
        assertFalse(repository.isSdkEnabled())
        // The unparsable value is removed when the repository loads, and getLong for back then
        // gives -1.
        assertNull(locator.keyValueStore.getString("sdk_config_json-back", null))
        assertEquals(-1L, repository.getLong("back"))
    }

    private companion object {
        /**
         * t1 has two jobs and a timeout override of 3, which the first test reads back;
         * upload_interval and the ids are not asserted.
         */
        const val CONFIG = """{"content": {"lastModifiedAt": "2026-12-01", "metaId": 3, "config_id": 7,
            "config_hash": "h1", "cohort_id": "c1", "config": {"upload_interval": 5,
            "task_config": {"cross_task_delays": [{"tag": "speed", "triggers": [], "delay_in_ms": 60000}]},
            "tasks": [{"name": "t1", "jobs": ["UPDATE_CONFIG", "SEND_SINGLE_TASK_RESULT"], "schedule": {"initial_delay_in_ms": 60000},
                "execution_triggers": [], "interruption_triggers": [], "config_overrides": {"timeout": 3}}],
            "use_telephony_call_state": true}}}"""
    }
}
