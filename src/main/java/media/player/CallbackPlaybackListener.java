/*
 * Adapts a first-frame callback to the player's listener interface. Once the listener is
 * registered with a player, each rendered-first-frame event runs the stored callback
 * synchronously, and every other event lands in an empty method. The only state is the callback,
 * which is set once in the constructor.
 */
package media.player;

import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;

import java.util.List;

import kotlin.jvm.functions.Function0;
import app.videoplayer.FirstFrameCallback;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.video.VideoSize;

/**
 * Reacts only to onRenderedFirstFrame, invoking the first-frame callback. Every other player callback is ignored.
 */
public final class CallbackPlaybackListener implements Player.Listener {
    /**
     * Held as the generic no-argument function type, so only invoke() is called and its return
     * value is discarded.
     */
    public final Function0 callback;

    /**
     * No null check is made here; a null callback would only show up as a NullPointerException
     * once a first frame is rendered.
     */
    public CallbackPlaybackListener(FirstFrameCallback firstFrameCallback) {
        super();
        this.callback = firstFrameCallback;
    }

    /**
     * The callback runs inside the player's listener dispatch, so slow work in it delays delivery
     * of the player's later events.
     */
    @Override
    public final void onRenderedFirstFrame() {
        // Nothing limits this to one call. Each onRenderedFirstFrame call invokes the callback again, so it must
        // tolerate repeats.
        this.callback.invoke();
    }

    public final void w(int value) {}

    public final void I(int repeatMode) {}

    @Override
    public final void onVolumeChanged(float volume) {}

    public final void t0(boolean shuffleModeEnabled) {}

    @Override
    public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}

    /**
     * Errors are not forwarded. A player that fails before rendering never triggers the callback,
     * and this listener gives the caller no signal of the failure.
     */
    @Override
    public final void onPlayerError(PlaybackException error) {}

    public final void onTracksChanged(Tracks tracks) {}

    @Override
    public final void onPlayerStateChanged(int playbackState, boolean playWhenReady) {}

    @Override
    public final void onTimelineChanged(Timeline timeline, int reason) {}

    public final void l(boolean isLoading) {}

    @Override
    public final void a0() {}

    @Override
    public final void C() {}

    @Override
    public final void onCues(List cues) {}

    @Override
    public final void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {}

    @Override
    public final void onMediaItemTransition(int reason, MediaItem mediaItem) {}

    @Override
    public final void T(boolean isLoading) {}

    @Override
    public final void F(int volume, boolean muted) {}

    public final void onPlayerErrorChanged(PlaybackException error) {}

    public final void onDeviceInfoChanged(DeviceInfo deviceInfo) {}

    @Override
    public final void k0() {}

    @Override
    public final void onVideoSizeChanged(VideoSize videoSize) {}

    @Override
    public final void onMetadata(Metadata metadata) {}

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {}

    public final void onEvents() {}

    @Override
    public final void onPlaybackStateChanged(int playbackState) {}

    public final void onSurfaceSizeChanged(int width, int height) {}

    public final void onAvailableCommandsChanged(Player.Commands commands) {}

    public final void N(int reason) {}

    public final void onAudioAttributesChanged(AudioAttributes audioAttributes) {}

    public final void Y(int reason, boolean playWhenReady) {}

    public final void onPositionDiscontinuity(int reason, Player.PositionInfo oldPosition, Player.PositionInfo newPosition) {}

    /**
     * Cues arrive through either onCues overload, and both are ignored.
     */
    @Override
    public final void onCues(p3.c_2 cueGroup) {}

    @Override
    public final void S(MediaMetadata metadata) {}

    @Override
    public final void r0(MediaMetadata metadata) {}
}
