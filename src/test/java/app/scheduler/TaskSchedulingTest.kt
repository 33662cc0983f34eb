package app.scheduler

import android.app.AlarmManager
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import app.config.TaskState
import app.util.putEnumExtra
import com.raltatia.sdk.data.task.TaskSdkService
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.util.concurrent.InlineExecutorService
import org.robolectric.shadows.ShadowSystemClock
import testsupport.alarmOf
import testsupport.freshLocator
import java.net.InetSocketAddress
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TaskSchedulingTest {
    private val app = RuntimeEnvironment.getApplication()
    private val locator = freshLocator().apply { _executor = InlineExecutorService() }
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/micro") { it.sendResponseHeaders(200, 50_000); it.responseBody.use { out -> out.write(ByteArray(50_000)) } }
        start()
    }
    @Volatile private var ticking = true

    @After
    fun tearDown() {
        ticking = false
        server.stop(0)
    }

    private fun send(type: ExecutionType, extras: Bundle.() -> Unit) {
        val bundle = Bundle().apply { putEnumExtra("EXECUTION_TYPE", type); extras() }
        Robolectric.buildService(TaskSdkService::class.java, Intent(app, TaskSdkService::class.java).putExtras(bundle))
            .create().startCommand(0, 1)
    }

    @Test
    fun aConfiguredTaskGetsItsAlarmAndFiringItRunsItsJobAndStoresTheResult() {
        locator._executor = java.util.concurrent.Executors.newCachedThreadPool()
        val url = "http://127.0.0.1:${server.address.port}"
        val before = System.currentTimeMillis()
        locator.remoteConfigHandler().applyConfigJson("""{"content": {"config_hash": "h", "config": {"tasks": [
            {"name": "speed", "jobs": ["THROUGHPUT_DOWNLOAD"], "schedule": {"initial_delay_in_ms": 60000},
             "execution_triggers": [], "interruption_triggers": [],
             "config_overrides": {"throughput_servers": [{"test_type": "MICRO_TEST", "url": "$url"}]}}]}}}""")
        val alarm = alarms.alarmOf("speed")!!
        assertTrue(alarm.triggerAtTime in before + 60_000..System.currentTimeMillis() + 60_000)

        Thread { while (ticking) { ShadowSystemClock.advanceBy(Duration.ofMillis(1)); Thread.sleep(1) } }.start()
        alarm.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        val stored = { locator.taskStorage().results("speed".hashCode().toLong()) }
        for (i in 0..300) if (stored().isEmpty()) Thread.sleep(50)
        val row = stored().first()
        assertEquals("THROUGHPUT_DOWNLOAD", row.jobName)
        assertTrue(row.result, row.result.contains("byteCount=50000"))
    }

    @Test
    fun aCustomTaskIsScheduledFromItsJobNameRescheduledAndCancelled() {
        send(ExecutionType.SCHEDULE_TASK) { putString("SCHEDULE_TASK_TYPE", "none"); putString("SCHEDULE_JOB_NAME", "THROUGHPUT_DOWNLOAD") }
        val task = locator.taskScheduler().taskRepository.find(TaskFactory.customTaskName("THROUGHPUT_DOWNLOAD"))!!
        assertEquals("THROUGHPUT_DOWNLOAD", task.tasks.single().typeName())
        assertEquals(1, alarms.scheduledAlarms.size)
        send(ExecutionType.RESCHEDULE_TASKS) {}
        assertEquals(1, alarms.scheduledAlarms.size)
        send(ExecutionType.STOP_TASK) { putString("TASK_NAME", task.name) }
        assertNull(alarms.peekNextScheduledAlarm())
    }

    @Test
    fun crossTaskDelaysHoldTasksBackUntilTheyHavePassed() {
        locator.remoteConfigHandler().applyConfigJson("""{"content": {"config_hash": "h", "config": {
            "task_config": {"cross_task_delays": [{"tag": "", "triggers": [], "delay_in_ms": 60000},
                {"tag": "speed", "triggers": [], "delay_in_ms": 60000}]},
            "tasks": [{"name": "x", "jobs": ["PUBLIC_IP"], "execution_triggers": [], "interruption_triggers": [], "use_cross_task_delay": true, "schedule": {"manual_execution": true}},
                {"name": "t", "jobs": ["PUBLIC_IP"], "execution_triggers": [], "interruption_triggers": [], "cross_task_delay_groups": ["speed"], "schedule": {"manual_execution": true}}]}}}""")
        val repository = locator.taskScheduler().taskRepository
        val checker = locator.taskEligibilityChecker()
        val (exclusive, tagged) = locator.configRepository().profile.tasks.map { locator.taskItemConfigMapper().toTask(it) }
        val now = System.currentTimeMillis()
        repository.setLastSync(now)
        assertEquals(TaskState.DO_NOTHING, checker.resolveTaskState(exclusive, TaskState.EXECUTE_IMMEDIATELY))
        repository.setLastSync(now - 120_000)
        assertEquals(TaskState.EXECUTE_IMMEDIATELY_IGNORE_DELAY, checker.resolveTaskState(exclusive, TaskState.EXECUTE_IMMEDIATELY))
        repository.save(tagged.copy(schedule = tagged.schedule.copy(lastExecutionTime = now)))
        assertEquals(TaskState.DO_NOTHING, checker.resolveTaskState(tagged, TaskState.EXECUTE_IMMEDIATELY))
        repository.save(tagged.copy(schedule = tagged.schedule.copy(lastExecutionTime = now - 120_000)))
        assertEquals(TaskState.EXECUTE_IMMEDIATELY_IGNORE_DELAY, checker.resolveTaskState(tagged, TaskState.EXECUTE_IMMEDIATELY))
        assertEquals(TaskState.STOPPED, checker.resolveTaskState(tagged, TaskState.STOPPED))
    }
}
