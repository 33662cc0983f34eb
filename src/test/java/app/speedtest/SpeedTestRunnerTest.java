package app.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;
import com.sun.net.httpserver.HttpServer;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import measurement.ResultCode;
import measurement.TestSize;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import plans.TestPlans;
import results.ResultListener;
import results.ThroughputResult2;
import throughput.TestPlan;
import throughput.ThroughputTestConfig;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestRunnerTest {
    private final List<String> calls = new ArrayList<>();
    private final List<ThroughputResult2> results = new ArrayList<>();
    private HttpServer server;
    private volatile boolean ticking = true;

    @After
    public void tearDown() {
        ticking = false;
        if (server != null) server.stop(0);
        TestPlans.plans.clear();
    }

    private void run(String planKey) {
        SpeedTestRunner runner = new SpeedTestRunner(new ThroughputTestConfig(planKey));
        runner.setListener(new ResultListener() {
            public void onStart(ThroughputResult2 r) { calls.add("start"); results.add(r); }
            public void onError(ThroughputResult2 r) { calls.add("error"); results.add(r); }
            public void onComplete(ThroughputResult2 r) { calls.add("complete"); results.add(r); }
        });
        // Robolectric's clock stands still: move it on while the transfer runs.
        Thread clock = new Thread(() -> {
            while (ticking) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(1));
                try { Thread.sleep(1); } catch (InterruptedException e) { return; }
            }
        });
        clock.start();
        runner.runTest(RuntimeEnvironment.getApplication());
    }

    @Test
    public void uploadToLocalServerReportsBytesAndRate() throws Exception {
        AtomicLong received = new AtomicLong();
        CountDownLatch read = new CountDownLatch(1);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/up", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) received.addAndGet(n);
            }
            read.countDown();
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/up";
        TestPlans.plans.put("up", new TestPlan(TestSize.MICRO_TEST, url, null, 10000L, 0L));

        run("up");

        assertEquals(List.of("start", "complete"), calls);
        assertEquals(100_000L, results.get(0).getBytesTransferred());
        ThroughputResult2 done = results.get(1);
        assertEquals(ResultCode.COMPLETED.getValue(), done.getStatus());
        // 25 chunks of 4096 bytes; the server may still be reading when the runner is done
        assertTrue(read.await(10, TimeUnit.SECONDS));
        assertEquals(102_400L, received.get());
        assertEquals(102_400L, done.getBytesTransferred());
        assertTrue(done.getRate() > 0.0);
        assertEquals("127.0.0.1,127.0.0.1", done.getServer());
    }

    @Test
    public void unknownPlanAndRefusedConnectionReportTheirStage() throws Exception {
        run("missing");
        assertEquals(List.of("error"), calls);
        assertEquals(ResultCode.ERROR.getValue(), results.get(0).getStatus());

        int port;
        try (ServerSocket socket = new ServerSocket(0)) { port = socket.getLocalPort(); }
        TestPlans.plans.put("closed", new TestPlan(TestSize.MICRO_TEST, "http://127.0.0.1:" + port + "/up", null, 10000L, 0L));
        calls.clear();
        results.clear();
        run("closed");
        assertEquals(List.of("start", "complete"), calls);
        assertEquals(ResultCode.REMOTE_CONNECTION_FAILURE.getValue(), results.get(1).getStatus());
    }
}
