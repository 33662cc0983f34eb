/* Stand-in for the ExoPlayer library (minified names as the app calls them); see README "Stand-ins". */
package com.google.android.exoplayer2;

import java.util.List;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.video.VideoSize;

/** Player: the listener interface and the types its callbacks carry. */
public interface Player {

    /** Player.Commands. */
    final class Commands {
    }

    /** Player.PositionInfo. */
    final class PositionInfo {
    }

    /**
     * Player.Listener. The stand-in player calls onPlayerStateChanged and onPlaybackStateChanged
     * (state), onRenderedFirstFrame, onPlayerErrorChanged and onPlayerError (error) and
     * onIsPlayingChanged (playing); the rest never.
     */
    interface Listener {
        default void onIsPlayingChanged(boolean isPlaying) {}
        default void C() {}
        default void onAvailableCommandsChanged(Commands commands) {}
        default void onAudioAttributesChanged(AudioAttributes audioAttributes) {}
        default void F(int volume, boolean muted) {}
        default void onTimelineChanged(Timeline timeline, int reason) {}
        default void onVolumeChanged(float volume) {}
        default void I(int repeatMode) {}
        /**
         * Takes the reason first; ExoPlayer passes the media item, then the reason.
         */
        default void onMediaItemTransition(int reason, MediaItem mediaItem) {}
        default void N(int reason) {}
        default void onDeviceInfoChanged(DeviceInfo deviceInfo) {}
        /**
         * Takes the reason first; ExoPlayer passes it after the old and new positions.
         */
        default void onPositionDiscontinuity(int reason, PositionInfo oldPosition, PositionInfo newPosition) {}
        default void S(MediaMetadata mediaMetadata) {}
        default void T(boolean isLoading) {}
        default void Y(int reason, boolean playWhenReady) {}
        /**
         * Has no arguments; ExoPlayer's version receives the player and the events that changed.
         */
        default void onEvents() {}
        default void a0() {}
        default void onPlaybackStateChanged(int playbackState) {}
        default void onRenderedFirstFrame() {}
        default void onCues(List<p3.c_2> cues) {}
        default void onCues(p3.c_2 cueGroup) {}
        default void onPlayerStateChanged(int playbackState, boolean playWhenReady) {}
        default void onPlayerErrorChanged(PlaybackException error) {}
        default void k0() {}
        default void l(boolean isLoading) {}
        default void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {}
        default void onSurfaceSizeChanged(int width, int height) {}
        default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}
        default void onMetadata(Metadata metadata) {}
        default void r0(MediaMetadata playlistMetadata) {}
        default void onVideoSizeChanged(VideoSize videoSize) {}
        default void t0(boolean enabled) {}
        default void w(int value) {}
        default void onPlayerError(PlaybackException error) {}
        default void onTracksChanged(Tracks tracks) {}
    }
}
