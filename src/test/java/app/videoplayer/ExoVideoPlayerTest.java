package app.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.HandlerThread;
import app.storage.DateFormats;
import com.google.android.exoplayer2.j_2;
import com.sun.net.httpserver.HttpServer;
import config.DataUsageLimitsMapper;
import diagnostics.IpHostDetector;
import events.EventRecorder;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import listeners.PlayerVideoEventListenerFactory;
import media.VideoPlayer;
import media.VideoResource;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExoVideoPlayerTest {
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final CountDownLatch done = new CountDownLatch(1);
    private HttpServer server;
    private HandlerThread thread;
    private String base;
    private ExoVideoPlayer player;
    private String waitFor;

    private void call(String name) {
        calls.add(name);
        if (name.equals(waitFor) || name.equals("error")) done.countDown();
    }

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/video.mp4", exchange -> {
            exchange.sendResponseHeaders(200, 200_000);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[200_000]);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        thread = new HandlerThread("player");
        thread.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        thread.quit();
    }

    private void play(boolean legacyApi, String path) throws Exception {
        waitFor = legacyApi ? "first frame" : "finished";
        DataUsageLimitsMapper checker = new DataUsageLimitsMapper(legacyApi);
        Handler handler = new Handler(thread.getLooper());
        player = new ExoVideoPlayer(RuntimeEnvironment.getApplication(), new DateFormats(), new EventRecorder(),
            handler, new IpHostDetector(), Runnable::run, new PlayerVideoEventListenerFactory(checker), checker);
        player.setListener(new VideoPlayer.Listener() {
            public void onIdle() { call("idle"); }
            public void onBuffering() { call("buffering"); }
            public void onReady() { call("ready"); }
            public void onVideoFinished(VideoPlayer.PlaybackInfo info) { call("finished"); }
            public void onPlaybackEvent(VideoPlayer.PlaybackInfo info) {
                if (info.getEvents().contains("FIRST_FRAME") && !calls.contains("first frame")) call("first frame");
            }
            public void onPlayerError(j_2 error) { call("error"); }
        });
        handler.post(() -> {
            player.prepare(new VideoResource("v1", base + path));
            player.getPlayer().setPlayWhenReady(true);
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void localVideoReportsBufferingReadyFirstFrameAndFinished() throws Exception {
        play(false, "/video.mp4");
        assertEquals(List.of("buffering", "ready", "first frame", "finished"), calls);
        VideoPlayer.PlaybackInfo info = player.getPlaybackInfo();
        assertEquals("v1", info.getSourceId());
        assertTrue(info.getEvents().contains("VIDEO_FINISHED"));
        assertTrue(info.getStartupDelayMs() >= 0);
    }

    @Test
    public void missingVideoReportsTheError() throws Exception {
        play(false, "/missing.mp4");
        assertEquals(List.of("buffering", "error"), new java.util.ArrayList<>(calls).subList(0, 2));
    }

    @Test
    public void legacyPlayerReportsTheFirstFrameThroughItsVideoListener() throws Exception {
        play(true, "/video.mp4");
        assertEquals(List.of("first frame"), calls);
    }
}
