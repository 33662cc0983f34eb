/*
 * Checks JobFactory: each JobType builds a job of the right name, jobs started directly report
 * errors to their listener, the update-config job applies the backend's config, and a fired task
 * runs its jobs and uploads their results. A local server serves a 50000-byte /micro body and
 * SdkBackend serves configFile; tearDown closes both and stops the clock thread. storeKey must run
 * before anything needing the client key.
 */
package jobs

import android.app.AlarmManager
import android.content.Context
import android.os.Looper
import job.JobFactory
import app.callbacks.TaskConfig
import app.callbacks.TaskListener
import app.speedtest.throughput.ThroughputResultData
import backend.SdkBackend
import com.sun.net.httpserver.HttpServer
import crypto.Cryptor
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import secretscrypto.AesCryptor
import secretscrypto.Base64Coder
import testsupport.alarmOf
import testsupport.freshLocator
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class JobFactoryTest {
    private val app = RuntimeEnvironment.getApplication()
    private val locator = freshLocator()
    private val factory = JobFactory(locator)
    private val configFile = File.createTempFile("config", ".json")
    private val backend = SdkBackend(configFile)
    /**
     * Started at construction, one server per test instance; /micro writes its 50000 declared
     * bytes in one write.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/micro") { it.sendResponseHeaders(200, 50_000); it.responseBody.use { out -> out.write(ByteArray(50_000)) } }
        start()
    }
    @Volatile private var ticking = true

    @After
    fun tearDown() {
        ticking = false
        server.stop(0)
        backend.close()
    }

    /** Stores a client key, made with the project's own cipher, whose backend is the local stand-in. */
    private fun storeKey() {
        // The same key goes to the locator's cryptor and encrypts the client JSON, so the stored
        // api_key can be decrypted.
        val key = ByteArray(32) { 7 }
        locator._cryptor = Cryptor(key)
        val json = """{"client":{"hmac":"h","id":"i","secret":"s","code":"c","sentryUrl":""},
            "endpoints":{"api":"${backend.url}","data":"${backend.url}/results"}}"""
        // commit writes synchronously, so the key is stored before the test goes on.
        app.getSharedPreferences("raltatia_sdk_secure", Context.MODE_PRIVATE).edit()
            .putString("api_key", Base64Coder().encode(AesCryptor().encrypt(key, json.toByteArray()))).commit()
    }

    @Test
    fun everyJobTypeBuildsItsJob() {
        for (type in JobType.entries) {
            // SEND_SINGLE_TASK_RESULT builds the results-sending job named SEND_RESULTS; every
            // other type's job is named after the type.
            val expected = if (type == JobType.SEND_SINGLE_TASK_RESULT) "SEND_RESULTS" else type.name
            assertEquals(expected, factory.createTask(type, "t").name())
        }
        // An unknown name gives null, and the task name becomes the send-results job's only tag.
        assertNull(factory.findTask("NO_SUCH_JOB", "t"))
        assertEquals(listOf("t"), (factory.findTask("SEND_SINGLE_TASK_RESULT", "t") as SendResultsJob).tags)
        assertEquals(listOf("daily"), (factory.createJob(JobType.SEND_DAILY_RESULTS, listOf("daily"))).tags)
        locator.remoteConfigHandler().applyConfigJson("""{"content": {"config_hash": "v", "config": {"tasks": [
            {"name": "video", "jobs": ["VIDEO"], "schedule": {}, "execution_triggers": [], "interruption_triggers": []}]}}}""")
        // With a VIDEO task configured, its job's dependencies are reported available.
        assertTrue(factory.areDependenciesAvailable(locator.taskScheduler().taskRepository.find("video")!!))
    }

    /**
     * Filled by run's listener; JUnit makes a new instance per test, so each test starts with an
     * empty list.
     */
    private val errors = mutableListOf<String>()

    /** Runs [type]'s job as its task would, keeping the errors it reports. */
    private fun run(type: JobType) = factory.createTask(type, "t").apply {
        config = TaskConfig()
        listener = object : TaskListener {
            override fun onTaskResult(taskName: String, result: ThroughputResultData) {}
            override fun onTaskFinished(taskName: String, result: ThroughputResultData) {}
            override fun onError(type: String, message: String) {
                errors.add("$type $message")
            }
        }
        start(1, "t", "", false)
    }

    @Test
    fun aJobWithoutItsServerReportsTheError() {
        val job = run(JobType.DOWNLOAD_SPEED)
        // With no throughput servers configured, DOWNLOAD_SPEED reports exactly one error naming
        // no server and is not running once start returns.
        assertTrue(errors.single(), errors.single().startsWith("DOWNLOAD_SPEED") && errors.single().contains("no server"))
        assertTrue(!job.isRunning)
    }

    @Test
    fun updateConfigJobAppliesTheBackendsConfig() {
        storeKey()
        configFile.writeText("""{"content": {"config_hash": "from-backend", "config": {"tasks": []}}}""")
        val repository = locator.configRepository() as app.monitor.ConfigRepositoryImpl
        // The config is loaded before the job runs, which must then end with no errors and the
        // backend's hash applied.
        repository.loadConfig()
        run(JobType.UPDATE_CONFIG)
        assertEquals(listOf<String>(), errors)
        assertEquals("from-backend", repository.config.configHash)
    }

    @Test
    fun aFiredTaskRunsItsJobsInOrderAndSendsTheirResults() {
        storeKey()
        // A cached pool runs the task's jobs off the test thread while it polls the backend.
        locator._executor = Executors.newCachedThreadPool()
        // DOWNLOAD_SPEED reads /micro, then SEND_RESULTS uploads to the data endpoint, /results;
        // the row must report 50000 bytes.
        locator.remoteConfigHandler().applyConfigJson("""{"content": {"config_hash": "h", "config": {"tasks": [
            {"name": "speed", "jobs": ["DOWNLOAD_SPEED", "SEND_RESULTS"], "schedule": {"initial_delay_in_ms": 60000},
             "execution_triggers": [], "interruption_triggers": [],
             "config_overrides": {"throughput_servers": [{"test_type": "MICRO_TEST", "url": "http://127.0.0.1:${server.address.port}/micro"}]}}]}}}""")
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).alarmOf("speed")!!
        // Advances the shadow clock 1 ms per real millisecond until tearDown clears ticking.
        Thread { while (ticking) { ShadowSystemClock.advanceBy(Duration.ofMillis(1)); Thread.sleep(1) } }.start()
        alarm.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        // Up to 301 polls 50 ms apart, about 15 s, for the upload.
        for (i in 0..300) if (backend.uploads.isEmpty()) Thread.sleep(50)
        val upload = backend.uploads.single()
        assertEquals("/results", upload.path)
        val result = JSONArray(String(upload.body)).getJSONObject(0)
        assertEquals("DOWNLOAD_SPEED", result.getString("job_name"))
        assertTrue(result.getString("result"), result.getString("result").contains("\"bytes\":50000"))
        // the sent result is dropped once the backend has answered
        val sent = { locator.taskStorage().allResults().none { it.jobName == "DOWNLOAD_SPEED" } }
        // Up to about 5 s for the sent row to be removed.
        for (i in 0..100) if (!sent()) Thread.sleep(50)
        assertTrue(sent())
    }
}
