package video.youtube

/** Turns what a resolver found on its page into the stream URL. */
interface StreamUrlFormatter {
    fun format(value: String): String
}
