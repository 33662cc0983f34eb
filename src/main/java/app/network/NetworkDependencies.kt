/*
 * Gathers the Android context, permissions, telephony manager and the network, event and upload
 * collaborators into one holder of public properties, which callers construct once and read from.
 */
package app.network

import android.app.Application
import android.content.Context
import android.telephony.TelephonyManager
import app.fusedlocation.ConfigMapper
import app.speedtest.throughput.ContinuousNetworkDetector
import app.speedtest.throughput.ConnectionRepository
import app.speedtest.throughput.ServiceStateDetector
import events.EventRecorderFactory
import permissions.CommonPermissions
import app.storage.NetworkTracker
import upload.UploadProviderFactory

class NetworkDependencies(
    context: Application,
    val commonPermissions: CommonPermissions,
    val eventRecorderFactory: EventRecorderFactory,
    val continuousNetworkDetector: ContinuousNetworkDetector,
    val serviceStateDetectorFactory: ServiceStateDetector,
    val uploadProviderFactory: UploadProviderFactory,
    val videoSourceFactory: ConfigMapper,
    val connectionChecker: ConnectionRepository,
    val networkStateRepository: NetworkTracker,
    val telephonyManager: TelephonyManager?
) {
    /**
     * The Application passed in is exposed through the plain Context type.
     */
    val context: Context = context
}
