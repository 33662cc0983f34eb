package video.measurement

import com.google.android.exoplayer2.ExoPlayer

/** Base of the video test's players. */
abstract class BaseVideoPlayer {

    /** Hears when the player has created its ExoPlayer. */
    interface VideoPlayerListener {
        fun onPlayerCreated(player: ExoPlayer)
    }

    companion object {
        /** The resolver type that has the SDK's live video service resolve the URL. */
        const val REMOTE_URL_RESOLVER_TYPE = 3

        /** Whether the live video service resolves the URL: the remote resolver type, on a platform it serves. */
        @JvmStatic
        fun isUrlResolvedRemotely(urlResolverType: Int, platform: String): Boolean =
            urlResolverType == REMOTE_URL_RESOLVER_TYPE && platform in listOf("YOUTUBE", "TWITCH", "FACEBOOK")
    }
}
