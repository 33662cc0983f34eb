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
     * Player.Listener. The stand-in player calls i0 and b0 (state), c0 (first frame), y and j0
     * (error), l and T (loading) and B (playing); the rest never.
     */
    interface Listener {
        default void B(boolean isPlaying) {}
        default void C() {}
        default void D(Commands commands) {}
        default void E(AudioAttributes audioAttributes) {}
        default void F(int volume, boolean muted) {}
        default void G(Timeline timeline, int reason) {}
        default void H(float volume) {}
        default void I(int repeatMode) {}
        default void M(int reason, MediaItem mediaItem) {}
        default void N(int reason) {}
        default void P(DeviceInfo deviceInfo) {}
        default void Q(int reason, PositionInfo oldPosition, PositionInfo newPosition) {}
        default void S(MediaMetadata mediaMetadata) {}
        default void T(boolean isLoading) {}
        default void Y(int reason, boolean playWhenReady) {}
        default void Z() {}
        default void a0() {}
        default void b0(int playbackState) {}
        default void c0() {}
        default void f0(List<p3.c_2> cues) {}
        default void i(p3.c_2 cues) {}
        default void i0(int playbackState, boolean playWhenReady) {}
        default void j0(PlaybackException error) {}
        default void k0() {}
        default void l(boolean isLoading) {}
        default void n0(TrackSelectionParameters parameters) {}
        default void o0(int width, int height) {}
        default void p0(PlaybackParameters playbackParameters) {}
        default void r(Metadata metadata) {}
        default void r0(MediaMetadata playlistMetadata) {}
        default void t(VideoSize videoSize) {}
        default void t0(boolean enabled) {}
        default void w(int value) {}
        default void y(PlaybackException error) {}
        default void z(Tracks tracks) {}
    }
}
