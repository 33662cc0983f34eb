/*
 * When invoked, logs the start and first-frame events and notifies the listener. It then records
 * the elapsed-realtime start in firstFrameTime and posts progressRunnable on the player's handler
 * one second later.
 */
package app.videoplayer

import android.os.SystemClock
import media.VideoPlayer

class FirstFrameCallback(
    val videoPlayer: ExoVideoPlayer
) : () -> Unit {

    override fun invoke() {
        VideoPlayer.logEvent(videoPlayer, "VIDEO_STARTED")
        VideoPlayer.logEvent(videoPlayer, "FIRST_FRAME")
        val playbackInfo = videoPlayer.getPlaybackInfo()
        videoPlayer.listener?.onPlaybackEvent(playbackInfo)
        videoPlayer.firstFrameTime = SystemClock.elapsedRealtime()
        videoPlayer.handler.postDelayed(
            videoPlayer.progressRunnable,
            1000L
        )
    }
}
