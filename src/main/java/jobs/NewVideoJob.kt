/*
 * Plays the video named by the task's config through HeadlessVideoPlayer and returns the player's
 * JSON as the job's result. ResultJob then adds job_id, unique_id and time to that same object.
 */
package jobs

import app.storage.SettingsStore
import app.usage.JobIdFactory
import data.SchedulerInfoRepository
import fetcher.VideoResourceFetcher
import org.json.JSONObject
import videoplayer.HeadlessVideoPlayer
import videoplayer.VideoTestResultProcessor

/** Plays the task's video without a screen and reports the playback. */
class NewVideoJob(
    private val videoResourceFetcher: VideoResourceFetcher,
    private val schedulerInfoRepository: SchedulerInfoRepository,
    private val videoTestResultProcessor: VideoTestResultProcessor,
    private val headlessVideoPlayer: HeadlessVideoPlayer,
    private val settingsProvider: SettingsStore,
    jobIdFactory: JobIdFactory,
) : ResultJob(JobType.NEW_VIDEO.name, jobIdFactory) {
    override fun result(): JSONObject {
        // A null URL from the fetcher throws, and ResultJob reports that as the job's error
        // without playing anything.
        val url = videoResourceFetcher.resourceUrl(taskConfig().settings.videoConfig)
            ?: throw IllegalStateException("No video URL in the config")
        return headlessVideoPlayer.play(url)
    }
}
