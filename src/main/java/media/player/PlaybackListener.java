/*
 * Turns player state transitions into measurement bookkeeping on a shared session. The first time
 * the player becomes ready, it closes the initialisation phase and then marks the video as
 * started. Every ready event also closes an open buffering interval, and a buffering event opens
 * one once video time has advanced. Durations are differences of SystemClock.uptimeMillis. The
 * session's flags, start times, counters and timers are read and written directly here, so their
 * meaning must stay in step with the session class.
 */
package media.player;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;

import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import analytics.AnalyticsEvent;
import video.measurement.BufferingTask;
import video.measurement.MeasurementListener;
import video.measurement.MeasurementSession;
import video.measurement.PlayerMeasurementSession;
import video.measurement.PlayerReadyTask;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.video.VideoSize;

/**
 * Bridges player callbacks into a measurement session. Only onPlayerStateChanged (state changes)
 * and onPlayerError (player error) update the session; the other callbacks do nothing.
 */
public final class PlaybackListener implements Player.Listener, Serializable {
    /**
     * Declared as the base session type but always set from a PlayerMeasurementSession by the
     * constructor, which the casts in the ready path depend on.
     */
    public final MeasurementSession session;
    /**
     * Per-listener flag that makes the start sequence below run at most once per instance, even
     * when the player reports ready again after buffering.
     */
    public boolean started = false;

    public PlaybackListener(PlayerMeasurementSession session) {
        super();
        this.session = session;
    }

    public final void onVolumeChanged(float volume) {
    }

    @Override  // Player$Listener
    public final void I(int repeatMode) {
    }

    @Override  // Player$Listener
    public final void onMediaItemTransition(int reason, MediaItem mediaItem) {
    }

    @Override  // Player$Listener
    public final void N(int reason) {
    }

    @Override  // Player$Listener
    public final void onDeviceInfoChanged(DeviceInfo deviceInfo) {
    }

    @Override  // Player$Listener
    public final void onPositionDiscontinuity(int reason, Player.PositionInfo oldPosition, Player.PositionInfo newPosition) {
    }

    @Override  // Player$Listener
    public final void S(MediaMetadata metadata) {
    }

    @Override  // Player$Listener
    public final void T(boolean isLoading) {
    }

    @Override  // Player$Listener
    public final void Y(int reason, boolean playWhenReady) {
    }

    @Override  // Player$Listener
    public final void onEvents() {
    }

    public final void a0() {
    }

    public final void onPlaybackStateChanged(int playbackState) {
    }

    public final void onRenderedFirstFrame() {
    }

    public final void onCues(List cues) {
    }

    public final void onCues(p3.c_2 cueGroup) {
    }

    @Override  // Player$Listener
    public final void onPlayerErrorChanged(PlaybackException error) {
    }

    public final void k0() {
    }

    public final void l(boolean isLoading) {
    }

    public final void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
    }

    public final void onSurfaceSizeChanged(int width, int height) {
    }

    public final void onMetadata(Metadata metadata) {
    }

    public final void r0(MediaMetadata metadata) {
    }

    public final void onVideoSizeChanged(VideoSize videoSize) {
    }

    public final void t0(boolean shuffleModeEnabled) {
    }

    @Override  // Player$Listener
    public final void w(int value) {
    }

    @Override  // Player$Listener
    public final void onTracksChanged(Tracks tracks) {
    }

    @Override  // Player$Listener
    public final void onIsPlayingChanged(boolean isPlaying) {
    }

    @Override  // Player$Listener
    public final void C() {
    }

    @Override  // Player$Listener
    public final void onAvailableCommandsChanged(Player.Commands commands) {
    }

    @Override  // Player$Listener
    public final void onAudioAttributesChanged(AudioAttributes audioAttributes) {
    }

    @Override  // Player$Listener
    public final void F(int volume, boolean muted) {
    }

    @Override  // Player$Listener
    public final void onTimelineChanged(Timeline timeline, int reason) {
    }

    public final void onPlayerStateChanged(int playbackState, boolean playWhenReady) {

        // 3: ready
        if(playbackState == 3) {
            if(!started){
                started = true;

                // session.initialised is shared. If it was already set elsewhere, this block is
                // skipped and only the video-start steps run.
                if (!session.initialised) {
                    session.initialised = true;
                    CountDownTimer initialisationTimer = session.initialisationTimer;
                    if (initialisationTimer != null) {
                        initialisationTimer.cancel();
                    }
                    session.logEvent("END_INITIALISATION", null);
                    // Elapsed uptime since initialisationStartTime; for example, a start at 1000
                    // ms and ready at 3500 ms gives 2500 ms.
                    session.initialisationDuration = SystemClock.uptimeMillis() - session.initialisationStartTime;
                    MeasurementListener listener = session.listener;
                    if (listener != null) {
                        listener.onInitialised();
                    }
                    session.logEvent("PLAYER_READY", null);
                    // The task is assigned to the session before event 8 is dispatched, so it is
                    // already in place when the session handles that event.
                    PlayerReadyTask readyTask = new PlayerReadyTask(session);
                    PlayerMeasurementSession readySession = (PlayerMeasurementSession) session;
                    readySession.readyTask = readyTask;
                    readySession.dispatchEvent(8, null);
                }
                PlayerMeasurementSession playerSession = (PlayerMeasurementSession) session;
                // Once the session is released, the start steps are skipped, but the progress and
                // buffering handling below still runs.
                if (!playerSession.released.get()) {
                    // Keeps the first recorded start time; a value of zero or below means none has
                    // been recorded yet.
                    if (playerSession.videoStartTime <= 0L) {
                        playerSession.videoStartTime = SystemClock.uptimeMillis();
                    }
                    try {
                        Bundle bundle = new Bundle();
                        // Event 6 always carries play_when_ready_value as true, whatever the
                        // playWhenReady argument is.
                        bundle.putBoolean("play_when_ready_value", true);
                        playerSession.dispatchEvent(6, bundle);
                        MeasurementListener listener = playerSession.listener;
                        if (listener != null) {
                            listener.onVideoStarted();
                        }
                        playerSession.logEvent("VIDEO_STARTED", null);
                        playerSession.startProgressUpdates();
                    } catch (IllegalStateException e) {
                        playerSession.errorReporter.report(e, playerSession.getErrorContext());
                        playerSession.dispatchEvent(10, null);
                        playerSession.reportError(e.toString());
                        playerSession.release();
                    }
                }
            }
            // Runs on every ready event, not just the first, and calls startProgressUpdates again
            // while no video time has accrued.
            if (session.videoTime <= 0L) {
                session.startProgressUpdates();
            }
            Boolean buffering = session.buffering;
            // A null buffering flag means buffering never started, and it is treated like false.
            if (buffering != null && buffering) {
                CountDownTimer bufferingTimer = session.bufferingTimer;
                if (bufferingTimer != null) {
                    bufferingTimer.cancel();
                }
                // Adds this stall to the running total; for example, buffering from 5000 ms to
                // 5800 ms adds 800 ms.
                long bufferingDuration = SystemClock.uptimeMillis() - session.bufferingStartTime;
                session.totalBufferingDuration += bufferingDuration;
                session.bufferingStartTime = 0L;
                MeasurementListener listener = session.listener;
                if (listener != null) {
                    listener.onBufferingEnd();
                }
                session.logEvent("VIDEO_STOP_BUFFERING", null);
                session.buffering = Boolean.FALSE;
            }
        // 2: buffering
        } else if (playbackState == 2){
            // Buffering reported while videoTime is still zero or below is ignored, so only stalls
            // after playback has advanced are counted.
            if (session.videoTime > 0L) {
                Boolean buffering = session.buffering;
                // Only a change from not buffering opens a new interval; repeated buffering
                // reports keep the first start time and add nothing to the count.
                if (buffering == null || !buffering) {
                    session.buffering = Boolean.TRUE;
                    session.bufferingStartTime = SystemClock.uptimeMillis();
                    session.bufferingCount += 1L;
                    MeasurementListener listener = session.listener;
                    if (listener != null) {
                        listener.onBufferingStart();
                    }
                    ArrayList parameters = new ArrayList<>();
                    parameters.add(new AnalyticsEvent.Parameter(Long.valueOf(session.videoTime), "VIDEO_TIME"));
                    session.logEvent("VIDEO_START_BUFFERING", parameters);
                    // BufferingTask is posted to the session's handler thread rather than run
                    // inline, so it executes later on that thread's looper.
                    new Handler(session.handlerThread.getLooper()).post(new BufferingTask(session));
                }
            }
        }
    }

    @Override  // Player$Listener
    public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override  // Player$Listener
    public final void onPlayerError(PlaybackException error) {
        // Any player error ends measurement: the error text is reported, then the session is
        // released.
        session.reportError(error.toString());
        session.release();
    }
}
