package video.checker

/** Tells whether a resolved stream is live. */
interface LiveChecker {
    fun isLive(streamUrl: String): Boolean
}
