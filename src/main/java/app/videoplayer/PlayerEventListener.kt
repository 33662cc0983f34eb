package app.videoplayer

import com.google.android.exoplayer2.e0_2
import com.google.android.exoplayer2.f0_2
import com.google.android.exoplayer2.i_2
import com.google.android.exoplayer2.j_2
import com.google.android.exoplayer2.q_2
import com.google.android.exoplayer2.r_2
import com.google.android.exoplayer2.trackselection.c_2
import com.google.android.exoplayer2.w
import com.google.android.exoplayer2.x_2
import media.PlayerState
import media.VideoPlayer

/**
 * Forwards playback state changes and errors to videoPlayer.listener. Every other player callback
 * here is a no-op.
 */
class PlayerEventListener(
    val videoPlayer: ExoVideoPlayer
) : x_2.b_2 {

    /**
     * Only playbackState decides what is reported. playWhenReady is ignored, so a pause or resume
     * alone fires nothing.
     */
    override fun i0(playbackState: Int, playWhenReady: Boolean) {
        // Raw states 1 to 4 map to PlayerState. Any other value becomes UNKNOWN and is dropped by
        // the else branch below.
        val playerState = when (playbackState) {
            1 -> PlayerState.IDLE
            2 -> PlayerState.BUFFERING
            3 -> PlayerState.READY
            4 -> PlayerState.ENDED
            else -> PlayerState.UNKNOWN
        }
        when (playerState) {
            PlayerState.IDLE -> videoPlayer.listener?.onIdle()

            PlayerState.BUFFERING -> videoPlayer.listener?.onBuffering()

            PlayerState.READY -> videoPlayer.listener?.onReady()

            // ENDED follows the same sequence as stop(): log VIDEO_FINISHED, call onVideoFinished,
            // then onPlaybackEvent. Listeners see the same order whichever way playback ends.
            PlayerState.ENDED -> {
                VideoPlayer.logEvent(videoPlayer, "VIDEO_FINISHED")

                val videoPlayback = videoPlayer.getPlaybackInfo()
                videoPlayer.listener?.onVideoFinished(videoPlayback)

                // Playback info is read again after onVideoFinished returns, not reused from the
                // previous call.
                val playbackInfo = videoPlayer.getPlaybackInfo()
                videoPlayer.listener?.onPlaybackEvent(playbackInfo)
            }

            else -> {}
        }
    }

    /**
     * The error goes straight to the listener. No player state is reset or released here.
     */
    override fun y(error: j_2) {
        videoPlayer.listener?.onPlayerError(error)
    }

    override fun B(isPlaying: Boolean) {
        //nop
    }

    override fun C() {
        //nop
    }

    override fun D(commands: x_2.a_2?) {
        //nop
    }

    override fun E(audioAttributes: i2.d_2?) {
        //nop
    }

    override fun F(volume: Int, muted: Boolean) {
        //nop
    }

    override fun G(timeline: e0_2?, reason: Int) {
        //nop
    }

    override fun H(volume: Float) {
        //nop
    }

    override fun I(repeatMode: Int) {
        //nop
    }

    override fun M(reason: Int, mediaItem: q_2?) {
        //nop
    }

    override fun N(reason: Int) {
        //nop
    }

    override fun P(deviceInfo: i_2?) {
        //nop
    }

    override fun Q(reason: Int, oldPosition: x_2.c_2?, newPosition: x_2.c_2?) {
        //nop
    }

    override fun S(mediaMetadata: r_2?) {
        //nop
    }

    override fun T(isLoading: Boolean) {
        //nop
    }

    override fun Y(reason: Int, playWhenReady: Boolean) {
        //nop
    }

    override fun Z() {
        //nop
    }

    override fun a0() {
        //nop
    }

    override fun b0(playbackState: Int) {
        //nop
    }

    override fun c0() {
        //nop
    }

    override fun f0(cues: MutableList<p3.c_2>?) {
        // nop
    }

    override fun i(cues: p3.c_2?) {
        // nop
    }

    override fun j0(error: j_2?) {
        // nop
    }

    override fun k0() {
        //nop
    }

    override fun l(isLoading: Boolean) {
        // nop
    }

    override fun n0(parameters: c_2?) {
        // nop
    }

    override fun o0(width: Int, height: Int) {
        // nop
    }

    override fun p0(playbackParameters: w?) {
        // nop
    }

    override fun r(metadata: y2.a_2?) {
        // nop
    }

    override fun r0(playlistMetadata: r_2?) {
        // nop
    }

    override fun t(videoSize: c4.q_2?) {
        // nop
    }

    override fun t0(enabled: Boolean) {
        // nop
    }

    override fun w(value: Int) {
        // nop
    }

    override fun z(tracks: f0_2?) {
        // nop
    }
}
