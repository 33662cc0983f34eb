package app.service

import app.scheduler.OnVideoTestListener
import app.scheduler.VideoTestStub
import media.VideoPlayer

/** The video test service's binder: the client's listener, and the callback that runs what the client asks. */
open class VideoTestService : VideoTestStub() {
    var listener: OnVideoTestListener? = null
    var callback: Callback? = null

    /** Starts and stops a video test; completion hands over a finished test's playback. */
    interface Callback {
        fun start(playbackInfo: VideoPlayer.PlaybackInfo)
        fun stop()
        fun completion(playbackInfo: VideoPlayer.PlaybackInfo)
    }
}
