/*
 * Drives the SDK's task scheduler end to end on Robolectric. Tasks come from a config file served
 * by a local backend, alarms are fired through the shadow AlarmManager, and runs are read back
 * from the task repository and the result storage. startSdk writes the tasks, registers the test's
 * process under the SDK's process name, initialises the SDK with an encrypted key and fires its
 * update_config alarm so the tasks get fetched. Tests that configure tasks call it first. A second
 * local server serves the speed-test download and holds the first request until teardown, so a
 * test can interrupt a running task.
 */
package app.scheduler

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.PowerManager
import android.os.Process
import app.config.TaskState
import app.secrets.SdkFacade
import app.secrets.SdkInitializer
import app.util.putEnumExtra
import backend.SdkBackend
import com.raltatia.sdk.data.task.LongRunningJobService
import com.raltatia.sdk.data.task.TaskSdkService
import com.sun.net.httpserver.HttpServer
import crypto.Cryptor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm
import secretscrypto.AesCryptor
import secretscrypto.Base64Coder
import testsupport.alarmsOf
import testsupport.freshLocator
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class TaskSchedulingTest {
    private val app = RuntimeEnvironment.getApplication()
    private val locator = freshLocator()
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val configFile = File.createTempFile("config", ".json")
    private val backend = SdkBackend(configFile)
    /**
     * The first /micro request waits on this latch until tearDown opens it.
     */
    private val release = CountDownLatch(1)
    private val downloads = AtomicInteger()
    /** Serves 50 kB; the first download waits until the test ends. */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // A cached pool lets later downloads be served while the first one is held.
        executor = Executors.newCachedThreadPool()
        createContext("/micro") {
            if (downloads.incrementAndGet() == 1) release.await()
            it.sendResponseHeaders(200, 50_000); it.responseBody.use { out -> out.write(ByteArray(50_000)) }
        }
        start()
    }

    @After
    fun tearDown() {
        // Opening the latch before stopping the server lets the held request's thread finish.
        release.countDown()
        server.stop(0)
        backend.close()
    }

    private fun await(condition: () -> Boolean) {
        // Polls up to 401 times, 25 ms apart (about ten seconds), then asserts once more so that a
        // timeout fails the test.
        for (i in 0..400) if (!condition()) Thread.sleep(25)
        assertTrue(condition())
    }

    /** Starts the SDK in its process with a key whose backend serves [tasks]; its own update_config task fetches them. */
    private fun startSdk(tasks: String) {
        configFile.writeText("""{"content": {"config_hash": "h", "config": {"tasks": [$tasks]}}}""")
        // Lists the test's own pid under the package's SDK process name, so the SDK finds itself
        // running in that process.
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setProcesses(
            listOf(ActivityManager.RunningAppProcessInfo(app.packageName + ":raltatia_sdk", Process.myPid(), null)))
        val key = ByteArray(32) { 7 }
        locator._cryptor = Cryptor(key)
        val json = """{"client":{"hmac":"h","id":"i","secret":"s","code":"c","sentryUrl":""},
            "endpoints":{"api":"${backend.url}","data":"${backend.url}/results"}}"""
        SdkInitializer.initialising.set(false)
        SdkFacade.initialise(app, Base64Coder().encode(AesCryptor().encrypt(key, json.toByteArray())))
        // Waits for the SDK's completion broadcast before touching its alarms.
        await { shadowOf(app).broadcastIntents.any { it.action == "SdkInitializationComplete" } }
        // the fresh SDK's own update_config task fetches the config
        fire(alarms.alarmsOf("update_config").single())
        // A nonzero lastExecutionTime shows that the config update ran, so the listed tasks are
        // stored and armed.
        await { locator.taskScheduler().taskRepository.find("update_config")!!.schedule.lastExecutionTime > 0 }
    }

    private fun fire(alarm: ScheduledAlarm) {
        // Sends the alarm's PendingIntent and drains the main looper, so its receiver runs before
        // the caller goes on.
        alarm.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Results are stored under the task name's hashCode as the task id.
     */
    private fun results(task: String) = locator.taskStorage().results(task.hashCode().toLong()).size

    private fun lastRun(task: String) = locator.taskScheduler().taskRepository.find(task)!!.schedule.lastExecutionTime

    private fun send(type: ExecutionType, extras: Bundle.() -> Unit = {}) {
        // The service reads its command from the EXECUTION_TYPE enum extra, and extras adds the
        // keys that the command needs.
        val bundle = Bundle().apply { putEnumExtra("EXECUTION_TYPE", type); extras() }
        Robolectric.buildService(TaskSdkService::class.java, Intent(app, TaskSdkService::class.java).putExtras(bundle))
            .create().startCommand(0, 1)
    }

    @Test
    fun twoRepeatingTasksKeepTheirOwnAlarmsAndRunAtTheirPeriods() {
        startSdk("""{"name": "often", "jobs": ["REFLECTION"], "schedule": {"repeat_period_in_ms": 3000}, "execution_triggers": [], "interruption_triggers": []},
            {"name": "daily", "jobs": ["REFLECTION"], "schedule": {"repeat_period_in_ms": 86400000}, "execution_triggers": [], "interruption_triggers": []}""")
        val (often, daily) = listOf("often", "daily").map { alarms.alarmsOf(it).single() }
        // Both the 3000 ms task and the daily task get an alarm repeating every 180000 ms,
        // whatever their own period.
        assertEquals(listOf(180_000L, 180_000L), listOf(often.interval, daily.interval))
        fire(often); fire(daily)
        // Both tasks must have run once before the period checks below.
        await { lastRun("often") > 0 && lastRun("daily") > 0 }
        // A second fire within the period adds nothing: after 3.1 s each task still has one
        // result.
        fire(often); fire(daily)
        Thread.sleep(3_100)
        // By now the 3000 ms period of often has passed, so its next fire stores a second result.
        assertEquals(listOf(1, 1), listOf(results("often"), results("daily")))
        fire(often)
        await { results("often") == 2 }
    }

    @Test
    fun anEventBasedTaskGetsAJobSchedulerJob() {
        startSdk("""{"name": "event", "jobs": ["REFLECTION"], "schedule": {"schedule_type": "EVENT_BASED"}, "execution_triggers": [], "interruption_triggers": []}""")
        // An event-based task becomes a JobScheduler job for LongRunningJobService that carries
        // the task name in its transient extras.
        val job = app.getSystemService(JobScheduler::class.java)!!.allPendingJobs
            .single { it.service.className == LongRunningJobService::class.java.name }
        assertEquals("event", job.transientExtras.getString("TASK_NAME"))
    }

    @Test
    fun anInterruptedTaskRunsAgainWhenItsStartTriggerFires() {
        // The screen is on from the start, so the task's SCREEN_ON trigger is met when its alarm
        // fires.
        val screen = shadowOf(app.getSystemService(PowerManager::class.java)!!).apply { setIsInteractive(true) }
        startSdk("""{"name": "speed", "jobs": ["DOWNLOAD_SPEED"], "schedule": {}, "execution_triggers": ["SCREEN_ON"], "interruption_triggers": ["SCREEN_OFF"],
            "config_overrides": {"throughput_servers": [{"test_type": "MICRO_TEST", "url": "http://127.0.0.1:${server.address.port}/micro"}]}}""")
        fire(alarms.alarmsOf("speed").single())
        // The server holds this first download, so the task is still running when the screen goes
        // off.
        await { downloads.get() == 1 }
        // The SCREEN_OFF interruption trigger ends the running task, and its state becomes
        // STOPPED.
        screen.setIsInteractive(false)
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        shadowOf(Looper.getMainLooper()).idle()
        val scheduler = locator.taskScheduler()
        await { scheduler.runningTasks.isEmpty() }
        assertEquals(TaskState.STOPPED, scheduler.taskRepository.find("speed")!!.state)
        // With the screen on again, the next alarm's download is not held, so the task stores a
        // result.
        screen.setIsInteractive(true)
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        shadowOf(Looper.getMainLooper()).idle()
        fire(alarms.alarmsOf("speed").single())
        await { results("speed") == 1 }
    }

    @Test
    fun aOneShotTaskThatHasRunIsNotReArmed() {
        startSdk("""{"name": "once", "jobs": ["REFLECTION"], "schedule": {}, "execution_triggers": [], "interruption_triggers": []},
            {"name": "later", "jobs": ["REFLECTION"], "schedule": {"initial_delay_in_ms": 600000}, "execution_triggers": [], "interruption_triggers": []}""")
        // Only once has run at this point; the reschedule below must then re-arm later but not
        // once.
        alarms.fireAlarm(alarms.alarmsOf("once").single())
        shadowOf(Looper.getMainLooper()).idle()
        await { lastRun("once") > 0 }
        val repository = locator.taskScheduler().taskRepository
        val later = repository.find("later")
        send(ExecutionType.RESCHEDULE_TASKS)
        // A reschedule stores a new task object, so a different instance for later shows it has
        // finished.
        await { repository.find("later") !== later }
        // Once has run and keeps no alarm, while later, whose 600000 ms initial delay is still
        // ahead, keeps one.
        assertEquals(listOf(0, 1), listOf(alarms.alarmsOf("once").size, alarms.alarmsOf("later").size))
    }

    @Test
    fun aCustomTaskIsScheduledFromItsJobNameAndCancelled() {
        // No startSdk here: the SCHEDULE_TASK command alone creates a custom task holding only
        // that job, with an alarm under the name that customTaskName gives.
        send(ExecutionType.SCHEDULE_TASK) { putString("SCHEDULE_TASK_TYPE", "none"); putString("SCHEDULE_JOB_NAME", "THROUGHPUT_DOWNLOAD") }
        val name = TaskFactory.customTaskName("THROUGHPUT_DOWNLOAD")
        await { alarms.alarmsOf(name).size == 1 }
        assertEquals("THROUGHPUT_DOWNLOAD", locator.taskScheduler().taskRepository.find(name)!!.tasks.single().typeName())
        // STOP_TASK with that name removes its alarm, leaving none scheduled.
        send(ExecutionType.STOP_TASK) { putString("TASK_NAME", name) }
        await { alarms.scheduledAlarms.isEmpty() }
    }

    @Test
    fun crossTaskDelaysHoldTasksBackUntilTheyHavePassed() {
        // Task x uses the cross-task delay with the empty tag, and task t uses the "speed" group,
        // both 60000 ms. Both tasks run only manually, so the checks below call the eligibility
        // checker directly.
        locator.remoteConfigHandler().applyConfigJson("""{"content": {"config_hash": "h", "config": {
            "task_config": {"cross_task_delays": [{"tag": "", "triggers": [], "delay_in_ms": 60000},
                {"tag": "speed", "triggers": [], "delay_in_ms": 60000}]},
            "tasks": [{"name": "x", "jobs": ["PUBLIC_IP"], "execution_triggers": [], "interruption_triggers": [], "use_cross_task_delay": true, "schedule": {"manual_execution": true}},
                {"name": "t", "jobs": ["PUBLIC_IP"], "execution_triggers": [], "interruption_triggers": [], "cross_task_delay_groups": ["speed"], "schedule": {"manual_execution": true}}]}}}""")
        val repository = locator.taskScheduler().taskRepository
        val checker = locator.taskEligibilityChecker()
        val (exclusive, tagged) = locator.configRepository().profile.tasks.map { locator.taskItemConfigMapper().toTask(it) }
        // For x the delay counts from the last sync: a sync just now gives DO_NOTHING, and one
        // 120000 ms ago, past the 60000 ms delay, gives EXECUTE_IMMEDIATELY_IGNORE_DELAY.
        val now = System.currentTimeMillis()
        repository.setLastSync(now)
        assertEquals(TaskState.DO_NOTHING, checker.resolveTaskState(exclusive, TaskState.EXECUTE_IMMEDIATELY))
        repository.setLastSync(now - 120_000)
        assertEquals(TaskState.EXECUTE_IMMEDIATELY_IGNORE_DELAY, checker.resolveTaskState(exclusive, TaskState.EXECUTE_IMMEDIATELY))
        // For t the delay counts from the last run saved for it, with the same outcomes for 0 and
        // 120000 ms ago.
        repository.save(tagged.copy(schedule = tagged.schedule.copy(lastExecutionTime = now)))
        assertEquals(TaskState.DO_NOTHING, checker.resolveTaskState(tagged, TaskState.EXECUTE_IMMEDIATELY))
        repository.save(tagged.copy(schedule = tagged.schedule.copy(lastExecutionTime = now - 120_000)))
        assertEquals(TaskState.EXECUTE_IMMEDIATELY_IGNORE_DELAY, checker.resolveTaskState(tagged, TaskState.EXECUTE_IMMEDIATELY))
        // A STOPPED request comes back unchanged.
        assertEquals(TaskState.STOPPED, checker.resolveTaskState(tagged, TaskState.STOPPED))
    }
}
