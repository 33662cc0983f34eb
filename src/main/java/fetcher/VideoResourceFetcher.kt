package fetcher

import app.callbacks.VideoConfig
import app.storage.SettingsStore
import youtube.YouTubeUrlResourceFetcher

/** Picks the video to play: the first item of the video config that names a URL. */
class VideoResourceFetcher(val youTubeUrlResourceFetcher: YouTubeUrlResourceFetcher, val settingsProvider: SettingsStore) {
    fun resourceUrl(config: VideoConfig): String? =
        config.items.map { it.resource }.firstOrNull { it.startsWith("http://") || it.startsWith("https://") }
}
