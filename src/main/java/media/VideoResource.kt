package media

/** A video to play: its id and URL. */
data class VideoResource(val id: String, val url: String)
