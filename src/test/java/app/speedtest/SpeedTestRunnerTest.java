/*
 * Robolectric tests for the upload speed test, run both directly through SpeedTestRunner and as a
 * scheduled task fired by its alarm. A local HttpServer reads the upload while stepping the shadow
 * clock, so byte counts and rates come out exact. Plans go into the static TestPlans map, which is
 * cleared after each test. Direct runs report through a ResultListener that logs each callback's
 * name and result. The scheduled run is read back from the rows in the locator's task storage.
 */
package app.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import device.info.ServiceLocatorImpl;
import entity.JobResultRow;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import measurement.ResultCode;
import measurement.TestSize;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTrafficStats;
import plans.TestPlans;
import results.ResultListener;
import results.UploadTestResult;
import testsupport.LocatorsKt;
import throughput.TestPlan;
import throughput.ThroughputTestConfig;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestRunnerTest {
    /**
     * Callback names in call order, matched by index with the entries in results.
     */
    private final List<String> calls = new ArrayList<>();
    private final List<UploadTestResult> results = new ArrayList<>();
    private HttpServer server;

    @After
    public void tearDown() {
        // Stop delay 0 frees the port at once; the plans map is static, so it is cleared to keep
        // one test's plans out of the next.
        if (server != null) server.stop(0);
        TestPlans.plans.clear();
    }

    /**
     * A server at /up that reads the upload 1024 bytes at a time, moving the clock on 1 ms each
     * time, then answers 200. The device's sent-byte counter shows what it read before it answers
     * only when countSent; otherwise the answer comes before the upload task sees the bytes.
     */
    private String serve(boolean countSent) throws IOException {
        // Both traffic counters start at zero, so any count set below is this upload's bytes
        // alone.
        ShadowTrafficStats.setTotalRxBytes(0);
        ShadowTrafficStats.setTotalTxBytes(0);
        // Port 0 lets the system choose a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/up", exchange -> {
            int read = 0;
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[1024];
                // Each read of up to 1024 bytes moves the clock 1 ms, so 102,400 bytes take 100
                // reads and 100 ms; readNBytes returns 0 at end of stream, which ends the loop.
                for (int n; (n = in.readNBytes(buffer, 0, buffer.length)) > 0; read += n) {
                    ShadowSystemClock.advanceBy(Duration.ofMillis(1));
                }
            }
            if (countSent) ShadowTrafficStats.setTotalTxBytes(read);
            // Length -1 sends the 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/up";
    }

    /**
     * Binds a free port and closes it before returning, so nothing listens at the URL and
     * connecting is refused.
     */
    private static String closedUrl() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/up";
        }
    }

    private void run(String planKey) {
        SpeedTestRunner runner = new SpeedTestRunner(new ThroughputTestConfig(planKey));
        runner.setListener(new ResultListener() {
            public void onStart(UploadTestResult r) { calls.add("start"); results.add(r); }
            public void onError(UploadTestResult r) { calls.add("error"); results.add(r); }
            public void onComplete(UploadTestResult r) { calls.add("complete"); results.add(r); }
        });
        runner.runTest(RuntimeEnvironment.getApplication());
    }

    @Test
    public void uploadReportsBytesAndRateWhetherTheCounterOrTheAnswerComesFirst() throws Exception {
        // Both orders of counter and answer must yield the same result.
        for (boolean countSent : new boolean[] {true, false}) {
            TestPlans.plans.put("up", new TestPlan(TestSize.MICRO_TEST, serve(countSent), null, 10000L, 0L));
            calls.clear();
            results.clear();
            run("up");
            server.stop(0);

            assertEquals(List.of("start", "complete"), calls);
            // The result handed to onStart already carries 100,000 bytes, while the completed one
            // reports the 102,400 actually read.
            assertEquals(100_000L, results.get(0).getBytesTransferred());
            UploadTestResult done = results.get(1);
            assertEquals(ResultCode.COMPLETED.getValue(), done.getStatus());
            // 25 chunks of 4096 bytes, read in 100 ms of the clock
            assertEquals(102_400L, done.getBytesTransferred());
            // 102,400 bytes × 8 = 819,200 bits over 100 ms is 8,192 bits per millisecond, that is
            // kilobits per second; delta 0.0 demands the exact value.
            assertEquals(102_400 * 8 / 100.0, done.getRate(), 0.0);
            assertEquals("127.0.0.1,127.0.0.1", done.getServer());
        }
    }

    @Test
    public void unknownPlanAndRefusedConnectionReportTheirStage() throws Exception {
        // An unknown plan key fails before starting, so onError is the only callback.
        run("missing");
        assertEquals(List.of("error"), calls);
        assertEquals(ResultCode.ERROR.getValue(), results.get(0).getStatus());

        TestPlans.plans.put("closed", new TestPlan(TestSize.MICRO_TEST, closedUrl(), null, 10000L, 0L));
        calls.clear();
        results.clear();
        // A refused connection still starts and completes, with the failure stage carried in the
        // status rather than reported through onError.
        run("closed");
        assertEquals(List.of("start", "complete"), calls);
        assertEquals(ResultCode.REMOTE_CONNECTION_FAILURE.getValue(), results.get(1).getStatus());
    }

    /** Applies a config whose one task uploads to [url], fires its alarm and returns what the task stored. */
    private String fireUploadTask(ServiceLocatorImpl locator, String name, String url) throws Exception {
        // One task, name, holding one THROUGHPUT_UPLOAD job with a 60 s initial delay, no triggers
        // and an override pointing the micro test at url; name also serves as config_hash, so two
        // calls give two hashes.
        locator.remoteConfigHandler().applyConfigJson("{\"content\": {\"config_hash\": \"" + name + "\", \"config\": {\"tasks\": [{\"name\": \""
            + name + "\", \"jobs\": [\"THROUGHPUT_UPLOAD\"], \"schedule\": {\"initial_delay_in_ms\": 60000}, \"execution_triggers\": [],"
            + " \"interruption_triggers\": [], \"config_overrides\": {\"throughput_servers\": [{\"test_type\": \"MICRO_TEST\", \"url\": \""
            + url + "\", \"sampling_interval_ms\": 0}]}}]}}}");
        // Fires the task's pending alarm directly instead of waiting out the 60 s delay.
        LocatorsKt.alarmOf(shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)), name).operation.send();
        // Runs what the alarm posted on the main looper; the stored result can arrive later, so
        // storage is polled below.
        shadowOf(Looper.getMainLooper()).idle();
        // Up to 200 polls 50 ms apart, about 10 s in all, returning the first stored row whose
        // task name matches.
        for (int i = 0; i < 200; i++) {
            for (JobResultRow row : locator.taskStorage().allResults()) {
                if (row.getTaskName().equals(name)) return row.getResult();
            }
            Thread.sleep(50);
        }
        throw new AssertionError(name + " stored nothing");
    }

    @Test
    public void anUploadJobFiredByItsAlarmStoresItsResultOrItsStagesError() throws Exception {
        ServiceLocatorImpl locator = LocatorsKt.freshLocator();
        JSONObject stored = new JSONObject(fireUploadTask(locator, "upload", serve(true)));
        // The same figures as the direct run: 102,400 bytes at 8,192 kbps.
        assertEquals(102_400L, stored.getLong("bytes"));
        assertEquals(102_400 * 8 / 100.0, stored.getDouble("rate_kbps"), 0.0);

        // The first task's row is still stored in this locator, so the lookup by name is what
        // picks out this task's row.
        String refused = fireUploadTask(locator, "refused", closedUrl());
        // The stored text must name the failed stage; the text itself is the message if the check
        // fails.
        assertTrue(refused, refused.contains("REMOTE_CONNECTION_FAILURE"));
    }
}
