/*
 * Checks how a PlaybackListener drives a PlayerMeasurementSession in two ways. One test plays a
 * real progressive stream served by a local HTTP server and waits for it to end. The other feeds
 * player states and an error to the listener by hand and reads the session's counters. Each player
 * gets its own HandlerThread, so player callbacks run off the test thread, which is why the first
 * test blocks on a latch.
 */
package media.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.HandlerThread;
import app.videoplayer.ExoVideoPlayer;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.ExoPlayerImpl;
import com.google.android.exoplayer2.Player;
import com.sun.net.httpserver.HttpServer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import video.measurement.PlayerMeasurementSession;

@RunWith(RobolectricTestRunner.class)
public class PlaybackListenerTest {

    /**
     * Each call starts a new HandlerThread, and the player posts its work to that thread's looper.
     */
    private ExoPlayerImpl newPlayer() {
        HandlerThread thread = new HandlerThread("player");
        thread.start();
        return ExoVideoPlayer.Companion.createPlayer(RuntimeEnvironment.getApplication(), thread.getLooper());
    }

    @Test
    public void sessionMeasuresInitialisationAndStartsPlayback() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress() when
        // the URI is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/video.mp4", exchange -> {
            // The declared length equals the 100_000 bytes written below, so the response has a
            // fixed length.
            exchange.sendResponseHeaders(200, 100_000);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[100_000]);
            }
        });
        server.start();
        ExoPlayerImpl player = newPlayer();
        PlayerMeasurementSession session = new PlayerMeasurementSession(player, 0L);
        CountDownLatch ended = new CountDownLatch(1);
        player.addListener(new PlaybackListener(session));
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // 4 is Player.STATE_ENDED, so the await below returns only once playback has run
                // to its end.
                if (state == 4) ended.countDown();
            }
        });
        player.setMediaSource(new ProgressiveMediaSource.Factory(null).createMediaSource(
            Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/video.mp4")));
        // prepare() returns at once, and the latch is the only wait.
        player.prepare();
        // Nothing sets playWhenReady but the session once the player is ready.
        assertTrue(ended.await(10, TimeUnit.SECONDS));
        server.stop(0);

        assertTrue(session.initialised);
        assertTrue(session.videoStartTime > 0L);
        String events = session.eventRecorder.toJson();
        assertTrue(events.contains("END_INITIALISATION"));
        assertTrue(events.contains("PLAYER_READY"));
        assertTrue(events.contains("VIDEO_STARTED"));
    }

    @Test
    public void bufferingIsCountedOnceItStartsAndErrorsReleaseTheSession() {
        PlayerMeasurementSession session = new PlayerMeasurementSession(newPlayer(), 0L);
        PlaybackListener listener = new PlaybackListener(session);
        // In ExoPlayer 2 is buffering and 3 is ready; buffering before the first ready state is
        // not counted.
        listener.onPlayerStateChanged(2, true);
        assertEquals(0L, session.bufferingCount);

        listener.onPlayerStateChanged(3, true);
        session.videoTime = 5000L;
        // Two buffering calls in a row count as one stall, and the 800 ms advance of the shadow
        // clock before ready becomes totalBufferingDuration.
        listener.onPlayerStateChanged(2, true);
        listener.onPlayerStateChanged(2, true);
        ShadowSystemClock.advanceBy(Duration.ofMillis(800));
        listener.onPlayerStateChanged(3, true);
        assertEquals(1L, session.bufferingCount);
        assertEquals(800L, session.totalBufferingDuration);
        assertEquals(Boolean.FALSE, session.buffering);
        // The recorded event carries the videoTime that was set before the stall, 5000.
        assertTrue(session.eventRecorder.toJson().contains("\"VIDEO_TIME\":5000"));

        // A player error must release the session.
        listener.onPlayerError(new PlaybackException("decoder failed", null));
        assertTrue(session.released.get());
    }
}
