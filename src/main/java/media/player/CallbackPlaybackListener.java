package media.player;

import com.google.android.exoplayer2.e0_2;
import com.google.android.exoplayer2.f0_2;
import com.google.android.exoplayer2.q_2;
import com.google.android.exoplayer2.r_2;
import com.google.android.exoplayer2.w;
import com.google.android.exoplayer2.x_2;

import java.util.List;

import kotlin.jvm.functions.Function0;
import app.videoplayer.FirstFrameCallback;

/**
 * Reacts only to c0, invoking the first-frame callback. Every other player callback is ignored.
 */
public final class CallbackPlaybackListener implements x_2.b_2 {
    /**
     * Typed as Function0, so only invoke() is used. The FirstFrameCallback passed in is stored
     * here as that type.
     */
    public final Function0 callback;

    public CallbackPlaybackListener(FirstFrameCallback firstFrameCallback) {
        super();
        this.callback = firstFrameCallback;
    }

    @Override
    public final void c0() {
        // Nothing limits this to one call. Each c0 callback invokes the callback again, so it must
        // tolerate repeats.
        this.callback.invoke();
    }

    public final void w(int value) {}

    public final void I(int repeatMode) {}

    @Override
    public final void H(float volume) {}

    public final void t0(boolean shuffleModeEnabled) {}

    @Override
    public final void p0(w playbackParameters) {}

    @Override
    public final void y(com.google.android.exoplayer2.j_2 error) {}

    public final void z(f0_2 tracks) {}

    @Override
    public final void i0(int playbackState, boolean playWhenReady) {}

    @Override
    public final void G(e0_2 timeline, int reason) {}

    public final void l(boolean isLoading) {}

    @Override
    public final void a0() {}

    @Override
    public final void C() {}

    @Override
    public final void f0(List cues) {}

    @Override
    public final void n0(com.google.android.exoplayer2.trackselection.c_2 parameters) {}

    @Override
    public final void M(int reason, q_2 mediaItem) {}

    @Override
    public final void T(boolean isLoading) {}

    @Override
    public final void F(int volume, boolean muted) {}

    public final void j0(com.google.android.exoplayer2.j_2 error) {}

    public final void P(com.google.android.exoplayer2.i_2 deviceInfo) {}

    @Override
    public final void k0() {}

    @Override
    public final void t(c4.q_2 videoSize) {}

    @Override
    public final void r(y2.a_2 metadata) {}

    @Override
    public final void B(boolean isPlaying) {}

    public final void Z() {}

    @Override
    public final void b0(int playbackState) {}

    public final void o0(int width, int height) {}

    public final void D(x_2.a_2 commands) {}

    public final void N(int reason) {}

    public final void E(i2.d_2 audioAttributes) {}

    public final void Y(int reason, boolean playWhenReady) {}

    public final void Q(int reason, x_2.c_2 oldPosition, x_2.c_2 newPosition) {}

    @Override
    public final void i(p3.c_2 cueGroup) {}

    @Override
    public final void S(r_2 metadata) {}

    @Override
    public final void r0(r_2 metadata) {}
}
