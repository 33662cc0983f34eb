package video.measurement;

import android.os.Bundle;

import com.google.android.exoplayer2.ExoPlayerImpl;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A measurement session that drives its player. dispatchEvent runs on the session's thread:
 * 6 sets playWhenReady from "play_when_ready_value", 8 runs the ready task, 10 stops the player.
 */
public class PlayerMeasurementSession extends MeasurementSession {
    public final ExoPlayerImpl videoPlayer;
    /** How long to play once ready, in ms; 0 plays to the end. */
    public final long testLengthMs;
    public PlayerReadyTask readyTask;
    public final AtomicBoolean released = new AtomicBoolean(false);
    public long videoStartTime;
    public final ErrorReporter errorReporter = new ErrorReporter();

    public PlayerMeasurementSession(ExoPlayerImpl videoPlayer, long testLengthMs) {
        this.videoPlayer = videoPlayer;
        this.testLengthMs = testLengthMs;
    }

    public String getErrorContext() {
        return "video session: initialised=" + initialised + ", videoTime=" + videoTime;
    }

    public void dispatchEvent(int type, Bundle extras) {
        handler.post(() -> {
            if (released.get()) return;
            if (type == 6) {
                videoPlayer.setPlayWhenReady(extras != null && extras.getBoolean("play_when_ready_value"));
            } else if (type == 8 && readyTask != null) {
                readyTask.run();
            } else if (type == 10) {
                videoPlayer.stop(false);
            }
        });
    }

    @Override
    public void release() {
        if (released.getAndSet(true)) return;
        super.release();
    }
}
