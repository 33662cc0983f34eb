/*
 * Runs ConfigUpdater.update and reports the URL it returns, stamped with the current time; a null
 * result fails the job.
 */
package jobs

import app.storage.DateTimeRepository
import app.usage.JobIdFactory
import fetcher.ConfigUpdater
import org.json.JSONObject

/** Fetches and applies the remote config. */
class UpdateConfigJob(
    private val configUpdater: ConfigUpdater,
    private val dateTimeRepository: DateTimeRepository,
    jobIdFactory: JobIdFactory,
) : ResultJob(JobType.UPDATE_CONFIG.name, jobIdFactory) {
    override fun result(): JSONObject {
        val url = configUpdater.update() ?: throw IllegalStateException("No client key stored")
        // updated_at is read after update returns, so it can be later than the start time that
        // ResultJob adds.
        return JSONObject().put("config_url", url).put("updated_at", dateTimeRepository.getCurrentTimeMillis())
    }
}
