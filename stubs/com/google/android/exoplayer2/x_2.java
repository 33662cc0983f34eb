/* Stand-in for the ExoPlayer library (minified names as the app calls them); see README "Stand-ins". */
package com.google.android.exoplayer2;

import java.util.List;

/** Player: the listener interface and the types its callbacks carry. */
public interface x_2 {

    /** Player.Commands. */
    final class a_2 {
    }

    /** Player.PositionInfo. */
    final class c_2 {
    }

    /**
     * Player.Listener. The stand-in player calls i0 and b0 (state), c0 (first frame), y and j0
     * (error), l and T (loading) and B (playing); the rest never.
     */
    interface b_2 {
        default void B(boolean isPlaying) {}
        default void C() {}
        default void D(a_2 commands) {}
        default void E(i2.d_2 audioAttributes) {}
        default void F(int volume, boolean muted) {}
        default void G(e0_2 timeline, int reason) {}
        default void H(float volume) {}
        default void I(int repeatMode) {}
        default void M(int reason, q_2 mediaItem) {}
        default void N(int reason) {}
        default void P(i_2 deviceInfo) {}
        default void Q(int reason, c_2 oldPosition, c_2 newPosition) {}
        default void S(r_2 mediaMetadata) {}
        default void T(boolean isLoading) {}
        default void Y(int reason, boolean playWhenReady) {}
        default void Z() {}
        default void a0() {}
        default void b0(int playbackState) {}
        default void c0() {}
        default void f0(List<p3.c_2> cues) {}
        default void i(p3.c_2 cues) {}
        default void i0(int playbackState, boolean playWhenReady) {}
        default void j0(j_2 error) {}
        default void k0() {}
        default void l(boolean isLoading) {}
        default void n0(com.google.android.exoplayer2.trackselection.c_2 parameters) {}
        default void o0(int width, int height) {}
        default void p0(w playbackParameters) {}
        default void r(y2.a_2 metadata) {}
        default void r0(r_2 playlistMetadata) {}
        default void t(c4.q_2 videoSize) {}
        default void t0(boolean enabled) {}
        default void w(int value) {}
        default void y(j_2 error) {}
        default void z(f0_2 tracks) {}
    }
}
