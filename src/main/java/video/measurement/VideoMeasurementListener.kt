package video.measurement

/** Hears a video test: its progress, playback, errors and, at its end, the measurement. */
interface VideoMeasurementListener {
    fun onMeasurementComplete(videoMeasurementInfo: VideoMeasurementInfo)
    fun onError(error: String)
    fun onProgress(progress: Long)
    fun onBufferingStart()
    fun onBufferingEnd()
    fun onPlaybackStarted()
    fun onSeekStart()
    fun onSeekEnd()
    fun onPlaybackEnded()
    fun onCustomEvent(event: PlayerEvent?)
    fun onTestStarted()
}
