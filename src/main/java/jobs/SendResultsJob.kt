/*
 * Uploads stored job results through JobResultsUploader for the tags this job was built with, and
 * reports what the upload returned. The JobType is a constructor argument, so one class serves
 * several result-sending types.
 */
package jobs

import app.monitor.TaskStorage
import app.storage.DateTimeRepository
import app.storage.NetworkTracker
import app.storage.SettingsStore
import app.usage.JobIdFactory
import fetcher.VideoResourceFetcher
import org.json.JSONObject
import security.SecureInfoRepository
import uploader.JobResultsUploader

/** Uploads the stored results named by its tags (all of them without tags). */
class SendResultsJob(
    private val sdkConfigProvider: SecureInfoRepository,
    private val jobsRepository: TaskStorage,
    private val jobResultsUploader: JobResultsUploader,
    private val settingsProvider: SettingsStore,
    private val dateTimeRepository: DateTimeRepository,
    private val videoFetcher: VideoResourceFetcher,
    private val databaseRepository: TaskStorage,
    private val networkRepository: NetworkTracker,
    val tags: List<String>,
    type: JobType,
    jobIdFactory: JobIdFactory,
) : ResultJob(type.name, jobIdFactory) {
    /**
     * sent holds whatever upload(tags) returns; the tags are joined with commas, so [a, b] becomes
     * "a,b".
     */
    override fun result(): JSONObject =
        JSONObject().put("sent", jobResultsUploader.upload(tags)).put("tags", tags.joinToString(","))
}
