/*
 * Robolectric tests for the download throughput task, which is wired by hand from its network,
 * connection, detector and event dependencies. A local server streams a fixed body slowly while a
 * background thread moves Robolectric's clock. Hooks in the server can report a new network or
 * interrupt the test thread half way through. Results come back through the task listener into two
 * lists, one for the per-result callback and one for the finished callback, whose recorded events
 * differ.
 */
package app.speedtest.throughput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.ConnectivityManager;
import androidx.cardview.widget.CardView;
import android.widget.TextView;
import app.callbacks.TaskConfig;
import app.callbacks.TaskListener;
import app.callbacks.TestConfig;
import app.callbacks.ThroughputServer;
import app.callbacks.ThroughputServers;
import app.fusedlocation.ConfigMapper;
import app.network.NetworkDependencies;
import app.usage.JobIdFactory;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import measurement.ResultCode;
import measurement.TestSize;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowSystemClock;
import permissions.CommonPermissions;
import events.EventRecorderFactory;
import upload.UploadProviderFactory;

@RunWith(RobolectricTestRunner.class)
public class ThroughputTaskTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This single instance goes to the dependencies, both detectors and the task.
     */
    private final ConnectionRepository connections = new ConnectionRepository(app);
    private final List<ThroughputResultData> results = new ArrayList<>();
    private final List<ThroughputResultData> finished = new ArrayList<>();
    private HttpServer server;
    /**
     * Read on the clock thread and cleared by tearDown on the test thread, hence volatile.
     */
    private volatile boolean ticking = true;
    /**
     * Set by a test and read on the server's handler thread.
     */
    private volatile boolean changeConnection;
    /**
     * Thread to interrupt half way through the body, or null for none.
     */
    private volatile Thread interruptAtHalf;
    /**
     * The same recorder is given to the task, so the last test can read its events after the run.
     */
    private final events.EventRecorder recorder = new events.EventRecorder();

    @After
    public void tearDown() {
        // Ends the clock thread's loop; otherwise that thread keeps ticking into later tests.
        ticking = false;
        if (server != null) server.stop(0);
    }

    /** Serves 250,000 bytes at /micro in 25 slow chunks; can switch the network half way. */
    private String serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/micro", exchange -> {
            // This header is what the result reports back as its cache status.
            exchange.getResponseHeaders().add("X-Cache", "Miss");
            // Length declared up front: 25 writes of 10,000 bytes make 250,000.
            exchange.sendResponseHeaders(200, 250_000);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < 25; i++) {
                    // At chunk 12 of 25, about half way, the network switch or the interrupt fires
                    // before that chunk is written.
                    if (i == 12 && changeConnection) switchNetwork(77);
                    if (i == 12 && interruptAtHalf != null) interruptAtHalf.interrupt();
                    out.write(new byte[10_000]);
                    out.flush();
                    // A 4 ms pause per chunk keeps the transfer running long enough for clock
                    // ticks and for the mid-transfer changes to land.
                    Thread.sleep(4);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag that the interrupted sleep cleared.
                Thread.currentThread().interrupt();
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Calls onAvailable on every callback registered with the shadow ConnectivityManager, passing
     * a new network with the given id.
     */
    private void switchNetwork(int id) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : org.robolectric.Shadows.shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(id));
        }
    }

    private void run(String url) {
        // Two ContinuousNetworkDetector instances are built, one for the dependencies and one for
        // the task, both over the shared repository.
        NetworkDependencies dependencies = new NetworkDependencies(app, new CommonPermissions(app),
            new EventRecorderFactory(), new ContinuousNetworkDetector(connections, null),
            new ServiceStateDetector(), new UploadProviderFactory(),
            new ConfigMapper(new CardView(app), new TextView(app)), connections, device.info.ServiceLocatorImpl.INSTANCE.networkTracker(), null);
        ThroughputTask task = new ThroughputTask(app, dependencies, new app.storage.DateTimeRepository(),
            new JobIdFactory(), recorder, new ContinuousNetworkDetector(connections, null),
            new ServiceStateDetector(), connections);
        task.setConfig(new TaskConfig(new TestConfig(new ThroughputServers(
            List.of(new ThroughputServer(TestSize.MICRO_TEST, url, 10L, 10_000L))))));
        task.setListener(new TaskListener() {
            public void onTaskResult(String name, ThroughputResultData result) { results.add(result); }
            public void onTaskFinished(String name, ThroughputResultData result) { finished.add(result); }
        });
        // Robolectric's clock stands still: move it on while the transfer runs.
        new Thread(() -> {
            // Ticks 1 ms of shadow time for roughly each real millisecond until tearDown clears
            // ticking or the sleep is interrupted.
            while (ticking) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(1));
                try { Thread.sleep(1); } catch (InterruptedException e) { return; }
            }
        }).start();
        // The lists are read as soon as run returns, so start must deliver its results before
        // returning.
        task.start(7L, "manual-task", "", true);
    }

    @Test
    public void downloadFromLocalServerReportsBytesRateSamplesAndEvents() throws Exception {
        run(serve());

        // The per-result callback's events include START but not FINISH; only the finished
        // callback's events carry FINISH.
        ThroughputResultData result = results.get(0);
        assertEquals(ResultCode.COMPLETED.getValue(), result.getErrorCode());
        // All 250,000 served bytes are counted.
        assertEquals(250_000L, result.getByteCount());
        assertTrue(result.getSpeed() > 0.0);
        assertTrue(result.getThroughputSamples().length() > 0);
        assertEquals("Miss", result.getCacheStatus());
        assertEquals("127.0.0.1,127.0.0.1", result.getDownloadServer());
        assertEquals("THROUGHPUT_DOWNLOAD", result.getType());
        assertTrue(result.getEvents().contains("\"START\""));
        assertFalse(result.getEvents().contains("FINISH"));
        assertTrue(finished.get(0).getEvents().contains("\"FINISH\""));
    }

    @Test
    public void connectionChangeAndRefusedConnectionReportTheirStage() throws Exception {
        changeConnection = true;
        run(serve());
        // The network switch at chunk 12 ends the run with CONNECTION_CHANGED, and the finished
        // events record both STOP and the change.
        assertEquals(ResultCode.CONNECTION_CHANGED.getValue(), results.get(0).getErrorCode());
        assertTrue(finished.get(0).getEvents().contains("\"STOP\""));
        assertTrue(finished.get(0).getEvents().contains("\"CONNECTION_CHANGED\""));

        // A port bound and then released has no listener, so the next run's connection is refused.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) { port = socket.getLocalPort(); }
        // Only results is cleared, so results.get(0) below is the refused run's entry.
        results.clear();
        run("http://127.0.0.1:" + port);
        assertEquals(ResultCode.REMOTE_CONNECTION_FAILURE.getValue(), results.get(0).getErrorCode());
    }

    @Test
    public void anInterruptedRunStopsWatchingTheConnection() throws Exception {
        // run is called on this thread, and the server's interrupt at chunk 12 must surface from
        // it as InterruptedException.
        interruptAtHalf = Thread.currentThread();
        String url = serve();
        assertThrows(InterruptedException.class, () -> run(url));
        // A network change after the interrupted run must leave no CHANGED event, so the task has
        // stopped listening for changes.
        switchNetwork(78);
        assertFalse(recorder.toJson(), recorder.toJson().contains("CHANGED"));
    }
}
