package uploader

import app.monitor.TaskStorage
import http.ApiHttpClientImpl
import org.json.JSONArray
import repository.SentResultsRepository
import security.SecureInfoRepository
import telephony.TelephonyInfoFactory
import uploadmapper.ResultUploadMapper
import uploadmapper.SendJobResultDataMapper

/** Sends the stored job results to the data endpoint of the stored client key and drops what the backend took. */
class JobResultsUploader(
    private val endpointProvider: SecureInfoRepository,
    private val databaseRepository: TaskStorage,
    private val sentResultsRepository: SentResultsRepository,
    private val uploadJobDataMapper: ResultUploadMapper,
    private val sendJobResultDataMapper: SendJobResultDataMapper,
    private val hmacHeader: TelephonyInfoFactory,
    private val httpClient: ApiHttpClientImpl,
) {
    /**
     * Sends the results whose task or job is named in [tags], or all results without tags, in one
     * JSON array. Returns how many were sent; throws when no key is stored or the backend refuses.
     */
    fun upload(tags: List<String>): Int {
        val endpoints = endpointProvider.endpoints() ?: throw IllegalStateException("No client key stored")
        val rows = databaseRepository.allResults()
            .filter { row -> tags.isEmpty() || tags.any { it == row.taskName || it.equals(row.jobName, true) } }
        if (rows.isEmpty()) return 0
        val body = JSONArray(rows.map { sendJobResultDataMapper.map(it) }).toString()
        val code = httpClient.postJson(endpoints.data, body)
        check(code in 200..299) { "Results upload refused: HTTP $code" }
        rows.forEach { row -> row.id?.let { databaseRepository.deleteResult(it) } }
        sentResultsRepository.recordSent(rows.size)
        return rows.size
    }
}
