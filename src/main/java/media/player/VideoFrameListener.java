/*
 * Forwards the video listener's first-frame notification to a stored callback, invoking it again
 * on each such notification; the callback is its only state.
 */
package media.player;

import com.google.android.exoplayer2.video.VideoListener;

import kotlin.jvm.functions.Function0;
import app.videoplayer.FirstFrameCallback;

public final class VideoFrameListener implements VideoListener {
    public final Function0 callback;

    public VideoFrameListener(FirstFrameCallback firstFrameCallback) {
        super();
        this.callback = firstFrameCallback;
    }

    @Override
    public void onRenderedFirstFrame() {
        callback.invoke();
    }
}
