/*
 * Defines three mapper classes that keep only a format version, and SendJobResultDataMapper, which
 * holds the mappers passed in for each job result kind. Its map turns a stored JobResultRow into
 * the JSONObject that is uploaded. Each row becomes one object, built from the row's own fields
 * under fixed snake_case keys. No state is kept between calls.
 */
package uploadmapper

import app.streams.StreamUtils
import app.usage.JobIdFactory
import config.DataUsageLimitsMapper
import core.LatencyResultUploadMapper
import core.ResultConverter
import device.info.DeviceInfoProvider
import entity.JobResultRow
import icmp.IcmpResultUploadMapper
import mapper.SchedulerInfoResultUploadMapper
import org.json.JSONObject
import reflection.ReflectionResultUploadMapper
import resultmapper.ConnectionInfoResultMapper
import resultmapper.JobResultItemMapper
import throughputmapper.ThroughputServerResponseResultUploadMapper
import diagnostics.IpHostDetector

/* Upload mappers by format version. */
class InfoUploadMapper(val version: Int)

/**
 * Like InfoUploadMapper, it holds nothing but the version it was built with.
 */
class ResultUploadMapper(val version: Int)

/**
 * Same shape again: instances differ only in their version.
 */
class TaskResultUploadMapper(val version: Int)

/** The mappers of each job kind's results, in the upload's fixed order; [map] gives a stored result's upload form. */
class SendJobResultDataMapper(
    val genericSpeedResultUploadMapper: StreamUtils,
    val downloadResultUploadMapper: JobResultItemMapper,
    val uploadSpeedResultUploadMapper: IpHostDetector,
    val latencyResultUploadMapper: LatencyResultUploadMapper,
    val videoResultUploadMapper: InfoUploadMapper,
    val coreResultItemUploadMapper: ResultUploadMapper,
    val dailyResultUploadMapper: TaskResultUploadMapper,
    val udpResultUploadMapper: DataUsageLimitsMapper,
    val publicIpResultUploadMapper: JobIdFactory,
    val deviceInstallationInfoMapper: InfoUploadMapper,
    val deviceInstallationFactory: DeviceInfoProvider,
    val reflectionResultUploadMapper: ReflectionResultUploadMapper,
    val tracerouteResultUploadMapper: TaskResultUploadMapper,
    val throughputDownloadResultUploadMapper: ResultConverter,
    val throughputUploadResultUploadMapper: ResultUploadMapper,
    val throughputServerResponseResultUploadMapper: ThroughputServerResponseResultUploadMapper,
    val schedulerInfoResultUploadMapper: SchedulerInfoResultUploadMapper,
    val flushConnectionInfoJobResultItemUploadMapper: ConnectionInfoResultMapper,
    val icmpResultUploadMapper: IcmpResultUploadMapper,
    val wifiScanJobResultItemUploadMapper: JobResultItemMapper,
) {
    /**
     * Builds a new JSONObject on each call, copying task_id, task_name, job_name, time and result
     * straight from the row. With org.json, putting a null value leaves that key out of the
     * object.
     */
    fun map(row: JobResultRow): JSONObject = JSONObject()
        .put("task_id", row.taskId)
        .put("task_name", row.taskName)
        .put("job_name", row.jobName)
        .put("time", row.time)
        .put("result", row.result)
}
