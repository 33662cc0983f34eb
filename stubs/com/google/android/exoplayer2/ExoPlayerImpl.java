/* Stand-in for the ExoPlayer library (minified names as the app calls them); see README "Stand-ins". */
package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import com.google.android.exoplayer2.video.VideoListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CopyOnWriteArrayList;
import com.google.android.exoplayer2.source.MediaSource;

/**
 * ExoPlayerImpl. Instead of decoding, it fetches the media source's URI over HTTP on its own
 * thread: BUFFERING (2) while the first bytes load, READY (3) once they are in, then, while
 * playWhenReady is set, the first frame and ENDED (4) when the whole file has arrived. A failed
 * fetch reports the error and goes back to IDLE (1). Callbacks arrive on the builder's looper.
 */
public class ExoPlayerImpl implements ExoPlayer {
    /** The Player that listeners are told about (this player itself). */
    public final Player wrappingPlayer = this;
    private static final int READY_BYTES = 64 * 1024;

    public final ListenerSet listeners = new ListenerSet();
    private final CopyOnWriteArrayList<VideoListener> videoListeners = new CopyOnWriteArrayList<>();
    private final Handler handler;
    private MediaSource mediaSource;
    private Thread loader;
    private volatile boolean playWhenReady;
    private volatile boolean loaded;
    private boolean playing;
    private int state = 1;
    private float volume = 1f;
    private long playStartMs;
    private long bytesLoaded;

    /**
     * Ignores the wrapping player and the builder's load control, which ExoPlayer uses to report
     * events and to size its buffers.
     */
    public ExoPlayerImpl(ExoPlayer.Builder builder, Player wrappingPlayer) {
        Looper looper = builder.looper != null ? builder.looper : Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    /** The player's listeners. */
    public static final class ListenerSet {
        final CopyOnWriteArrayList<Player.Listener> listeners = new CopyOnWriteArrayList<>();

        public void add(Player.Listener listener) {
            listeners.addIfAbsent(listener);
        }
    }

    public void addListener(Player.Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Player.Listener listener) {
        listeners.listeners.remove(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.addIfAbsent(listener);
    }

    public void removeVideoListener(VideoListener listener) {
        videoListeners.remove(listener);
    }

    public void setVolume(float volume) {
        // Stores any value and tells no listener, whereas ExoPlayer clamps the volume to 0 to 1
        // and reports onVolumeChanged.
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        handler.post(this::advance);
    }

    public void setMediaSource(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
    }

    public long getTotalBytesLoaded() {
        return bytesLoaded;
    }

    /** Starts loading the media source. */
    public synchronized void prepare() {
        // A second call while a fetch runs returns at once, so a source set in the meantime is
        // fetched only after stop.
        if (mediaSource == null || loader != null) return;
        final Uri uri = mediaSource.getUri();
        setState(2);
        loader = new Thread(() -> load(uri), "STAND-IN-EXOPLAYER-LOADER");
        loader.start();
    }

    private void load(Uri uri) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            if (code >= 400) throw new IOException("HTTP " + code + " for " + uri);
            byte[] buffer = new byte[8192];
            boolean ready = false;
            try (InputStream in = connection.getInputStream()) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    if (Thread.currentThread().isInterrupted()) return;
                    bytesLoaded += n;
                    if (!ready && bytesLoaded >= READY_BYTES) {
                        ready = true;
                        post(() -> setState(3));
                    }
                }
            }
            loaded = true;
            post(() -> {
                if (state == 2) setState(3);
                advance();
            });
        } catch (IOException | RuntimeException e) {
            if (Thread.currentThread().isInterrupted()) return;
            PlaybackException error = new PlaybackException("Source error: " + e, e);
            post(() -> {
                for (Player.Listener listener : listeners.listeners) {
                    listener.onPlayerErrorChanged(error);
                    listener.onPlayerError(error);
                }
                setState(1);
            });
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }

    /** Plays what has loaded: the first frame once READY and playing, ENDED once all is in. */
    private void advance() {
        if (state != 3 || !playWhenReady) return;
        if (!playing) {
            playing = true;
            playStartMs = SystemClock.elapsedRealtime();
            for (Player.Listener listener : listeners.listeners) listener.onIsPlayingChanged(true);
            for (Player.Listener listener : listeners.listeners) listener.onRenderedFirstFrame();
            for (VideoListener listener : videoListeners) listener.onRenderedFirstFrame();
        }
        if (loaded) {
            playing = false;
            for (Player.Listener listener : listeners.listeners) listener.onIsPlayingChanged(false);
            setState(4);
        }
    }

    private void setState(int newState) {
        if (state == newState) return;
        state = newState;
        for (Player.Listener listener : listeners.listeners) {
            listener.onPlayerStateChanged(newState, playWhenReady);
            listener.onPlaybackStateChanged(newState);
        }
        if (newState == 3) advance();
    }

    public int getPlaybackState() {
        return state;
    }

    /** The position played so far, in ms. */
    public long y() {
        // Reads 0 whenever nothing plays, even after ENDED, whereas ExoPlayer keeps the reached
        // position while paused or ended.
        return playing ? SystemClock.elapsedRealtime() - playStartMs : 0L;
    }

    public synchronized void stop(boolean reset) {
        if (loader != null) loader.interrupt();
        loader = null;
        loaded = false;
        playing = false;
        if (reset) mediaSource = null;
        // The return to IDLE is posted, so getPlaybackState still gives the old state until the
        // looper runs it, whereas ExoPlayer reports IDLE at once.
        post(() -> setState(1));
    }

    public void release() {
        stop(true);
        handler.removeCallbacksAndMessages(null);
        listeners.listeners.clear();
        videoListeners.clear();
    }
}
