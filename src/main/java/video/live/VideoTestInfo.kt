package video.live

/** The video a live source asks for. */
data class VideoTestInfo(val platform: String, val quality: String, val resource: String)
