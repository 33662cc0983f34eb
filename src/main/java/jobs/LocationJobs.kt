/*
 * Two location jobs that report through ResultJob's result(), each reading the provider's
 * lastLocation once. LocationJob only reports whether a location exists, failing when it is
 * mandatory and there is none. FreshLocationOrWifiIpJob never fails on a missing location and
 * reports the device's public IPs instead.
 */
package jobs

import app.location.LocationProvider
import app.storage.DateTimeRepository
import app.usage.JobIdFactory
import org.json.JSONObject
import repository.DevicePublicIpRepository

/** Reports whether the device has a location; a mandatory one fails without it. */
class LocationJob(
    name: String,
    private val mandatory: Boolean,
    private val locationRepository: LocationProvider,
    private val dateTimeRepository: DateTimeRepository,
    jobIdFactory: JobIdFactory,
) : ResultJob(name, jobIdFactory) {
    override fun result(): JSONObject {
        val location = locationRepository.lastLocation
        // check throws IllegalStateException("No location") only for a mandatory job;
        // ResultJob.start catches it and reports it through onError and onTaskFailed, while an
        // optional job still succeeds with has_location false.
        check(location != null || !mandatory) { "No location" }
        return JSONObject().put("has_location", location != null)
    }
}

/** Reports the location when there is one, else the device's public IPs. */
class FreshLocationOrWifiIpJob(
    private val dateTimeRepository: DateTimeRepository,
    private val locationRepository: LocationProvider,
    private val publicIpRepository: DevicePublicIpRepository,
    jobIdFactory: JobIdFactory,
) : ResultJob(JobType.FRESH_LOCATION_OR_WIFI_IP.name, jobIdFactory) {
    /**
     * Without a location the IPs are joined with commas, so addresses a and b become "a,b".
     */
    override fun result(): JSONObject =
        if (locationRepository.lastLocation != null) JSONObject().put("has_location", true)
        else JSONObject().put("has_location", false).put("public_ips", publicIpRepository.publicIps().joinToString(","))
}
