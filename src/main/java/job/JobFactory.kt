/*
 * Builds every scheduled job type from collaborators held on a service locator, and also acts as a
 * composite API client's connection callback, a content URI helper and an event logger, depending
 * on the object it wraps. createTask switches on JobType and, for each branch, gathers the job's
 * collaborators, building any missing one and storing it back on the locator so later jobs share
 * it. createJob assembles the result uploader and its mapper graph the same way for the three
 * send-results types. The connection callbacks take the client's lock, update its hint, result or
 * suspended flag, and then run the client's completion or suspension handling.
 */
package job

import analytics.EventBundleLogger
import analyticsconnector.EventConnector
import android.app.Application
import android.app.KeyguardManager
import android.content.Context
import android.content.UriMatcher
import android.net.Uri
import android.os.BatteryManager
import android.os.Bundle
import android.telephony.TelephonyManager
import android.telephony.euicc.EuiccManager
import android.view.WindowManager
import apiclient.CompositeApiClient
import apiclient.ConnectionCallbacksListener
import apiclient.FiveGFieldDataCollectorFactory
import apiresult.ApiConnectionResult
import app.callbacks.BaseTask
import binder.BinderRegistry
import com.raltatia.sdk.data.traceroute.Traceroute
import core.DependencyFactory
import core.LatencyResultUploadMapper
import config.DataUsageLimitsMapper
import core.ResultConverter
import app.support.UnescapingUrlFormatter
import app.storage.DateTimeRepository
import app.speedtest.throughput.ConnectionRepository
import app.location.LocationProvider
import app.storage.NetworkTracker
import data.SchedulerInfoRepository
import database.DatabaseVersion
import dependency.OptionalDependency
import common.LanguageInfo
import networking.NetworkManager
import app.fusedlocation.ConfigMapper
import device.SpeedMeasurementResultMapper
import hardware.ScreenInfo
import fetcher.ConfigUpdater
import fetcher.VideoResourceFetcher
import fiveg.FiveGExtractorFactory
import http.ApiHttpClientImpl
import icmp.IcmpResultUploadMapper
import ipobfuscation.Ipv4Obfuscator
import ipobfuscation.Ipv6Obfuscator
import app.usage.DataUsageTracker
import app.usage.JobIdFactory
import jobs.CoreJob
import jobs.DailyJob
import jobs.DownloadSpeedJob
import jobs.FlushConnectionInfoJob
import jobs.FreshLocationOrWifiIpJob
import jobs.JobType
import jobs.LatencyJob
import jobs.LocationJob
import jobs.LowDataTransferJob
import jobs.NewVideoJob
import jobs.PublicIpJob
import jobs.ReflectionJob
import jobs.SchedulerInfoJob
import jobs.SendResultsJob
import app.speedtest.throughput.ThroughputTask
import jobs.ThroughputIcmpJob
import jobs.ThroughputServerResponseJob
import jobs.ThroughputUploadJob
import jobs.TracerouteJob
import jobs.TrimDatabaseTablesJob
import jobs.UdpJob
import jobs.UpdateConfigJob
import jobs.UploadSpeedJob
import app.speedtest.throughput.VideoTestTask
import jobs.WifiScanJob
import json.NetworkRegistrationInfoJson
import events.EventRecorder
import device.info.DeviceIdentifiers
import device.info.DeviceInfoProvider
import device.info.DeviceSdk
import device.info.ContentProviderInfo
import device.info.ServiceLocator
import device.info.ServiceLocatorImpl
import app.streams.StreamUtils
import mapper.LatencyResultItemMapper
import mapper.SchedulerInfoResultUploadMapper
import app.speedtest.throughput.ContinuousNetworkDetector
import app.speedtest.throughput.ServiceStateDetector
import phonestate.PhoneStateInfo
import app.videoplayer.VideoPlayerFactory
import reflection.ReflectionResultUploadMapper
import app.monitor.ConfigRepositoryImpl
import repository.DevicePublicIpRepository
import repository.SentResultsRepository
import repository.WifiScanInfoRepository
import resultmapper.ConnectionInfoResultMapper
import resultmapper.JobResultItemMapper
import app.storage.SettingsStore
import speedtest.SpeedTestConfigMapper
import status.BatteryStatus
import status.DhcpStatus
import status.ScreenStatus
import table.DatabaseTable
import app.tasks.Task
import telephony.TelephonyInfoFactory
import app.network.NetworkDependencies
import throughputmapper.ThroughputServerResponseResultUploadMapper
import diagnostics.IpHostDetector
import network.TrafficStatTagger
import uploader.JobResultsUploader
import uploadmapper.InfoUploadMapper
import uploadmapper.ResultUploadMapper
import uploadmapper.SendJobResultDataMapper
import uploadmapper.TaskResultUploadMapper
import upload.UploadProviderFactory
import app.device.DeviceInfoCache
import app.events.ExoPlayerEventListenerFactory
import videoplayer.HeadlessVideoPlayer
import videoplayer.VideoTestResultProcessor
import media.player.DefaultHttpDataSourceFactoryProvider
import listeners.PlayerVideoEventListenerFactory
import youtube.YouTubeUrlResourceFetcher
import java.io.File
import java.util.Locale

/**
 * The delegate holds one of several unrelated objects, and each method casts it to the type it
 * needs. Callbacks need a CompositeApiClient. Job building and the getters need a ServiceLocator.
 * resolveTableName and getContentUri need the authority String. getCrashlyticsDirectory needs a
 * Context, and logEvent needs an EventConnector. Calling a method on an instance built with
 * another constructor throws ClassCastException.
 */
class JobFactory(var delegate: Any) : ConnectionCallbacksListener, EventBundleLogger {

    /**
     * Stored unchanged; no method shown here casts the delegate to DependencyFactory.
     */
    constructor(dependencyFactory: DependencyFactory) : this(dependencyFactory as Any)

    /**
     * Stored unchanged; no method shown here casts the delegate to BinderRegistry.
     */
    constructor(binderRegistry: BinderRegistry) : this(binderRegistry as Any)

    // Holds the content provider authority of the SDK storage
    constructor(context: Application) : this(context.packageName + ".com.raltatia.sdk.storage.provider")

    /**
     * This is the delegate that createJob, createTask and all the get helpers require.
     */
    constructor(serviceLocator: ServiceLocator) : this(serviceLocator as Any)

    /**
     * This is the delegate that the three connection callbacks require.
     */
    constructor(client: CompositeApiClient) : this(client as Any)

    /**
     * The hint merge, the result and the completion check all happen under the client's lock. The
     * finally block releases it even if checkConnectionComplete throws.
     */
    override fun onConnected(connectionHint: Bundle?) {
        val client = (delegate as CompositeApiClient)
        // The lock is taken before the try, so if locking itself throws, the finally never runs an
        // unlock for a lock that was not acquired.
        client.lock.lock()
        try {
            // The stored hint is read once into a local, so the null check and the merge below act
            // on the same Bundle.
            val bundle = client.connectionHint
            if (bundle == null) {
                // The first hint is kept by reference, and later hints are merged into that same
                // Bundle. If both the stored and incoming hints are null, it stays null.
                client.connectionHint = connectionHint
            } else if (connectionHint != null) {
                // Bundle.putAll overwrites existing keys, so for a duplicate key the most recent
                // hint's value wins.
                bundle.putAll(connectionHint)
            }
            // Success is recorded whether or not a hint arrived, so a null hint still counts as a
            // connection.
            client.primaryResult = ApiConnectionResult.SUCCESS
            // This runs while the lock is still held, so the completion check sees the hint and
            // result written just above.
            CompositeApiClient.checkConnectionComplete(client)
        } finally {
            (delegate as CompositeApiClient).lock.unlock()
        }
    }

    /**
     * Any result, failed ones included, replaces the primary result before the same completion
     * check runs.
     */
    override fun onConnectionResult(result: ApiConnectionResult) {
        val client = (delegate as CompositeApiClient)
        client.lock.lock()
        try {
            // This overwrites any SUCCESS set by onConnected, so whichever of the two callbacks
            // runs last decides the primary result that the completion check sees.
            client.primaryResult = result
            CompositeApiClient.checkConnectionComplete(client)
        } finally {
            (delegate as CompositeApiClient).lock.unlock()
        }
    }

    /**
     * Returns false at the first job whose optional dependency class cannot be loaded. Only jobs
     * named like JobType.VIDEO need one, ExoPlayer, and a task with no jobs yields true. Jobs are
     * matched by name string, not by type.
     */
    fun areDependenciesAvailable(task: Task): Boolean {
        for (job in task.jobs) {
            // Example: for a task with jobs CORE and VIDEO, CORE gets an empty list and checks
            // nothing, then VIDEO loads the EXOPLAYER class; if that class is missing, the method
            // returns false at once.
            val jobName = job.name()
            val dependencies = if (jobName == JobType.VIDEO.name) {
                listOf(OptionalDependency.EXOPLAYER)
            } else {
                emptyList()
            }
            for (dependency in dependencies) {
                // Each call loads the class by name again; no result is kept between jobs or
                // tasks, so two VIDEO jobs in one task check twice.
                if (!isClassAvailable(dependency)) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * If the client is already marked suspended, or the secondary connection is absent or failed,
     * the flag is cleared and the suspension goes through notifySuspended. Otherwise the flag is
     * set and only the cause reaches the callbacks, without retry. With a successful secondary,
     * two suspensions in a row therefore alternate between the two paths.
     */
    override fun onConnectionSuspended(cause: Int, retry: Boolean) {
        val client = (delegate as CompositeApiClient)
        client.lock.lock()
        try {
            // The secondary result is read once under the lock, so the null test and the success
            // test below see the same value.
            val secondaryResult = client.secondaryResult
            // Example: with a successful secondary and suspended false, the first call sets
            // suspended and passes only the cause to the callbacks; the second call finds
            // suspended true, clears it and goes through notifySuspended with both cause and
            // retry.
            if (client.suspended || secondaryResult == null || !secondaryResult.isSuccess()) {
                client.suspended = false
                CompositeApiClient.notifySuspended(client, cause, retry)
            } else {
                client.suspended = true
                client.callbacks.onConnectionSuspended(cause)
            }
        } finally {
            (delegate as CompositeApiClient).lock.unlock()
        }
    }

    /**
     * Builds a SendResultsJob around the locator's shared JobResultsUploader, passing type and
     * tags straight to the job. createTask uses this for plain, daily and single-task sends.
     */
    fun createJob(type: JobType, tags: List<String>): SendResultsJob {
        // This is read before the uploader check, so it is fetched on every send job even when the
        // whole uploader graph is already cached.
        val sdkConfigProvider = (delegate as ServiceLocator).sdkConfigProvider()
        val settingsProvider = getSettingsProvider()
        val dateTimeRepository = getDateTimeRepository()
        val jobIdFactory = getJobIdFactory()
        val serviceLocator = delegate as ServiceLocator
        // A cached uploader skips this whole block, so the mapper graph below is built only on the
        // first call that finds none. Every piece is checked and then stored on the locator, so
        // pieces built by other paths are reused.
        val jobResultsUploader = serviceLocator.jobResultsUploader ?: run {
            // These three are fetched only when the uploader has to be built; a cached uploader
            // keeps whatever endpoint provider and repositories it was built with.
            val uploadEndpointProvider = serviceLocator.uploadEndpointProvider()
            val databaseRepository = serviceLocator.databaseRepository()
            val sentResultsRepository = serviceLocator.sentResultsRepository
                ?: SentResultsRepository(serviceLocator.dateTimeRepository())
                    .also { serviceLocator.sentResultsRepository = it }
            // Three ResultUploadMapper instances are built in this method, with 2, 0 and 1, and
            // each is cached under its own locator field, so they never share an instance.
            val uploadJobDataMapper = serviceLocator.uploadJobDataMapper
                ?: ResultUploadMapper(2).also { serviceLocator.uploadJobDataMapper = it }
            val sendJobResultDataMapper = serviceLocator.sendJobResultDataMapper ?: run {
                // This StreamUtils is cached as genericSpeedResultUploadMapper and is a separate
                // instance from the StreamUtils objects cached for URL responses and the ICMP
                // config in createTask.
                val genericSpeedResultUploadMapper = serviceLocator.genericSpeedResultUploadMapper
                    ?: StreamUtils().also { serviceLocator.genericSpeedResultUploadMapper = it }
                val downloadResultUploadMapper = serviceLocator.downloadResultUploadMapper
                    ?: JobResultItemMapper(1).also { serviceLocator.downloadResultUploadMapper = it }
                // This IpHostDetector is cached as uploadSpeedResultUploadMapper, apart from the
                // IpHostDetector that NEW_VIDEO caches as ipHostDetector on
                // ServiceLocatorImpl.instance.
                val uploadSpeedResultUploadMapper = serviceLocator.uploadSpeedResultUploadMapper
                    ?: IpHostDetector().also { serviceLocator.uploadSpeedResultUploadMapper = it }
                val latencyResultUploadMapper = serviceLocator.latencyResultUploadMapper
                    ?: LatencyResultUploadMapper().also { serviceLocator.latencyResultUploadMapper = it }
                val videoResultUploadMapper = serviceLocator.videoResultUploadMapper
                    ?: InfoUploadMapper(1).also { serviceLocator.videoResultUploadMapper = it }
                val coreResultItemUploadMapper = serviceLocator.coreResultItemUploadMapper
                    ?: ResultUploadMapper(0).also { serviceLocator.coreResultItemUploadMapper = it }
                val dailyResultUploadMapper = serviceLocator.dailyResultUploadMapper
                    ?: TaskResultUploadMapper(0).also { serviceLocator.dailyResultUploadMapper = it }
                val udpResultUploadMapper = serviceLocator.udpResultUploadMapper
                    ?: DataUsageLimitsMapper().also { serviceLocator.udpResultUploadMapper = it }
                // This JobIdFactory is stored as publicIpResultUploadMapper and is not the
                // instance getJobIdFactory caches as jobIdFactory, so building one never fills the
                // other.
                val publicIpResultUploadMapper = serviceLocator.publicIpResultUploadMapper
                    ?: JobIdFactory().also { serviceLocator.publicIpResultUploadMapper = it }
                val deviceInstallationInfoMapper = serviceLocator.deviceInstallationInfoMapper
                    ?: InfoUploadMapper(0).also { serviceLocator.deviceInstallationInfoMapper = it }
                // DeviceInfoProvider takes fourteen positional arguments here; the last two,
                // LanguageInfo and ScreenInfo, are built inline and cached on the locator as well.
                val deviceInstallationFactory = serviceLocator.deviceInstallationFactory ?: run {
                    // DeviceIdentifiers wraps the locator's deviceSdk() and is cached as
                    // deviceHardware, so a value set by another path is reused here.
                    val deviceHardware = serviceLocator.deviceHardware
                        ?: DeviceIdentifiers(serviceLocator.deviceSdk()).also { serviceLocator.deviceHardware = it }
                    DeviceInfoProvider(
                        deviceHardware,
                        serviceLocator.serviceWrapper(),
                        serviceLocator.sdkIdentity(),
                        serviceLocator.dateTimeRepository(),
                        serviceLocator.checkerFactory(),
                        serviceLocator.configRepository(),
                        serviceLocator.sdkConfigProvider(),
                        serviceLocator.permissionsRepository(),
                        serviceLocator.locationRepository(),
                        serviceLocator.appVersionCode(),
                        serviceLocator.systemInfo(),
                        serviceLocator.deviceInfo(),
                        serviceLocator.languageInfo ?: run {
                            // The default Locale is read once and cached, so a later change of
                            // device locale does not reach the cached LanguageInfo.
                            val defaultLocale = serviceLocator.defaultLocale
                                ?: Locale.getDefault().also { serviceLocator.defaultLocale = it }
                            LanguageInfo(defaultLocale).also { serviceLocator.languageInfo = it }
                        },
                        serviceLocator.screenInfo ?: run {
                            // The window service is requested from the locator's application
                            // field, not from app(), and the result is cast to WindowManager
                            // before it is cached.
                            val windowManager = serviceLocator.windowManager
                                ?: (serviceLocator.application.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                                    .also { serviceLocator.windowManager = it }
                            ScreenInfo(windowManager).also { serviceLocator.screenInfo = it }
                        },
                    ).also { serviceLocator.deviceInstallationFactory = it }
                }
                val reflectionResultUploadMapper = serviceLocator.reflectionResultUploadMapper
                    ?: ReflectionResultUploadMapper().also { serviceLocator.reflectionResultUploadMapper = it }
                val tracerouteResultUploadMapper = serviceLocator.tracerouteResultUploadMapper
                    ?: TaskResultUploadMapper(1).also { serviceLocator.tracerouteResultUploadMapper = it }
                // This ResultConverter is cached as throughputDownloadResultUploadMapper, apart
                // from the one CORE caches as reflector.
                val throughputDownloadResultUploadMapper = serviceLocator.throughputDownloadResultUploadMapper
                    ?: ResultConverter().also { serviceLocator.throughputDownloadResultUploadMapper = it }
                val throughputUploadResultUploadMapper = serviceLocator.throughputUploadResultUploadMapper
                    ?: ResultUploadMapper(1).also { serviceLocator.throughputUploadResultUploadMapper = it }
                val throughputServerResponseResultUploadMapper =
                    serviceLocator.throughputServerResponseResultUploadMapper
                        ?: ThroughputServerResponseResultUploadMapper()
                            .also { serviceLocator.throughputServerResponseResultUploadMapper = it }
                val schedulerInfoResultUploadMapper = serviceLocator.schedulerInfoResultUploadMapper
                    ?: SchedulerInfoResultUploadMapper().also { serviceLocator.schedulerInfoResultUploadMapper = it }
                val flushConnectionInfoJobResultItemUploadMapper =
                    serviceLocator.flushConnectionInfoJobResultItemUploadMapper
                        ?: ConnectionInfoResultMapper(1)
                            .also { serviceLocator.flushConnectionInfoJobResultItemUploadMapper = it }
                val icmpResultUploadMapper = serviceLocator.icmpResultUploadMapper
                    ?: IcmpResultUploadMapper(0).also { serviceLocator.icmpResultUploadMapper = it }
                val wifiScanJobResultItemUploadMapper = serviceLocator.wifiScanJobResultItemUploadMapper
                    ?: JobResultItemMapper(2).also { serviceLocator.wifiScanJobResultItemUploadMapper = it }
                // The arguments are positional and several share a type: InfoUploadMapper,
                // ResultUploadMapper, TaskResultUploadMapper and JobResultItemMapper each appear
                // twice. Swapping two of the same type still compiles but routes results to the
                // wrong mapper, so keep this order in step with the constructor.
                SendJobResultDataMapper(
                    genericSpeedResultUploadMapper,
                    downloadResultUploadMapper,
                    uploadSpeedResultUploadMapper,
                    latencyResultUploadMapper,
                    videoResultUploadMapper,
                    coreResultItemUploadMapper,
                    dailyResultUploadMapper,
                    udpResultUploadMapper,
                    publicIpResultUploadMapper,
                    deviceInstallationInfoMapper,
                    deviceInstallationFactory,
                    reflectionResultUploadMapper,
                    tracerouteResultUploadMapper,
                    throughputDownloadResultUploadMapper,
                    throughputUploadResultUploadMapper,
                    throughputServerResponseResultUploadMapper,
                    schedulerInfoResultUploadMapper,
                    flushConnectionInfoJobResultItemUploadMapper,
                    icmpResultUploadMapper,
                    wifiScanJobResultItemUploadMapper,
                ).also { serviceLocator.sendJobResultDataMapper = it }
            }
            // This TelephonyInfoFactory is built from the settings provider and cached as
            // hmacHeader; it is separate from serviceWrapper() and from the
            // connectionDetailsFetcher built from a TrafficStatTagger in VIDEO.
            val hmacHeader = serviceLocator.hmacHeader
                ?: TelephonyInfoFactory(serviceLocator.settingsProvider()).also { serviceLocator.hmacHeader = it }
            val httpClient = serviceLocator.httpClient()
            // The uploader is stored only after every part is built, so an exception partway
            // leaves the parts built so far cached but no uploader, and the next call resumes from
            // those parts.
            JobResultsUploader(
                uploadEndpointProvider,
                databaseRepository,
                sentResultsRepository,
                uploadJobDataMapper,
                sendJobResultDataMapper,
                hmacHeader,
                httpClient,
            ).also { serviceLocator.jobResultsUploader = it }
        }
        // These are fetched after the uploader is built, so a failure while building the uploader
        // throws before they are touched.
        val jobsRepository = (delegate as ServiceLocator).jobsRepository()
        val videoFetcher = (delegate as ServiceLocator).videoFetcher()
        // databaseRepository() is called again because the local from the uploader block is out of
        // scope, and that block is skipped altogether when the uploader is cached.
        val databaseRepository = (delegate as ServiceLocator).databaseRepository()
        val networkRepository = getNetworkRepository()
        // Arguments are positional: tags and type come after networkRepository, in that order,
        // with jobIdFactory last.
        return SendResultsJob(
            sdkConfigProvider,
            jobsRepository,
            jobResultsUploader,
            settingsProvider,
            dateTimeRepository,
            videoFetcher,
            databaseRepository,
            networkRepository,
            tags,
            type,
            jobIdFactory,
        )
    }

    /**
     * The factory is built once from the network repository and service wrapper, then reused by
     * speed and latency jobs.
     */
    fun getConnectionSwitcherFactory(): ConnectionSwitcherFactory {
        return (this.delegate as ServiceLocator).let {
            // Once the field is set, networkRepository() and serviceWrapper() are not called again
            // here, so a later change in what they return does not reach the cached factory.
            it.connectionSwitcherFactory
                ?: ConnectionSwitcherFactory(it.networkRepository(), it.serviceWrapper())
                    .also { factory -> it.connectionSwitcherFactory = factory }
        }
    }

    /**
     * Returns the locator's DevicePublicIpRepository, building it and its IP resolver on first
     * use; CORE, FRESH_LOCATION_OR_WIFI_IP and PUBLIC_IP all receive it through this method.
     */
    fun getPublicIpRepository(): DevicePublicIpRepository {
        val serviceLocator = this.delegate as ServiceLocator
        return serviceLocator.devicePublicIpRepository ?: run {
            // configRepository() is called only when the repository has to be built.
            val configRepository = serviceLocator.configRepository()
            val deviceIpResolver = serviceLocator.deviceIpResolver ?: run {
                val ipv4Obfuscator = serviceLocator.ipv4Obfuscator
                    ?: Ipv4Obfuscator().also { serviceLocator.ipv4Obfuscator = it }
                val ipv6Obfuscator = serviceLocator.ipv6Obfuscator
                    ?: Ipv6Obfuscator().also { serviceLocator.ipv6Obfuscator = it }
                ConfigMapper(ipv4Obfuscator, ipv6Obfuscator).also { serviceLocator.deviceIpResolver = it }
            }
            // publicIpProvider() is read from the locator only while building, and this method
            // does not cache it separately.
            val publicIpProvider = serviceLocator.publicIpProvider()
            DevicePublicIpRepository(configRepository, deviceIpResolver, publicIpProvider)
                .also { factory -> serviceLocator.devicePublicIpRepository = factory }
        }
    }

    /**
     * Returns null only when the directory is missing and cannot be created. exists() is also true
     * for a plain file of that name, which is then returned as is.
     */
    fun getCrashlyticsDirectory(): File? {
        // The folder name starts with a dot and sits directly under the Context delegate's
        // filesDir.
        val crashlyticsDirectory =
            File((this.delegate as Context).filesDir, ".com.google.firebase.crashlytics")
        // exists() is checked first, so an existing directory is returned without a mkdirs call;
        // mkdirs also creates any missing parent directories.
        if (!crashlyticsDirectory.exists() && !crashlyticsDirectory.mkdirs()) {
            return null
        }
        return crashlyticsDirectory
    }

    /**
     * An unknown job name gives null rather than an exception. taskName only matters for
     * SEND_SINGLE_TASK_RESULT.
     */
    fun findTask(jobName: String, taskName: String): BaseTask? {
        // Example: a name that fromName maps to SEND_DAILY_RESULTS yields a SendResultsJob tagged
        // daily, and taskName is ignored.
        val taskType = JobType.fromName(jobName) ?: return null
        return createTask(taskType, taskName)
    }

    // Builds the job for the given type, creating and caching its dependencies on the service locator
    fun createTask(type: JobType, taskName: String): BaseTask {
        // This when is used as a value without an else branch, so it must cover every JobType.
        // Adding a constant requires a branch here.
        return when (type) {
            JobType.UPDATE_CONFIG -> {
                // The updater is cached on ServiceLocatorImpl.instance, not on the delegate. The date
                // and id helpers below still need a ServiceLocator delegate.
                val locator = ServiceLocatorImpl.instance
                // ConfigUpdater takes five positional arguments, two of them SecureInfoRepository
                // (sdkConfigProvider second, uploadEndpointProvider fourth); swapping those two
                // still compiles, but update() reads the endpoints from the fourth.
                val configUpdater = locator.configUpdater
                    ?: ConfigUpdater(
                        locator.configRepository(),
                        locator.sdkConfigProvider(),
                        locator.taskRepository(),
                        locator.uploadEndpointProvider(),
                        locator.httpClient(),
                    ).also { repository -> locator.configUpdater = repository }
                // Every UPDATE_CONFIG job shares the one cached updater; the job receives only the
                // updater, the clock and the id factory.
                UpdateConfigJob(configUpdater, getDateTimeRepository(), getJobIdFactory())
            }
            JobType.CORE -> {
                // CORE gathers thirty-two collaborators in the order CoreJob takes them; most come
                // from the delegate, a few from ServiceLocatorImpl.instance or the ServiceLocator
                // companion.
                val serviceLocator = delegate as ServiceLocator
                val deviceSdk = getDeviceSdk()
                // buildInfo comes from the ServiceLocator companion, not the delegate, and the
                // same call feeds FiveGExtractorFactory and ScreenStatus below.
                val buildInfo = ServiceLocator.buildInfo()
                val sdkIdentity = serviceLocator.sdkIdentity()
                val locationRepository = getLocationRepository()
                val networkRepository = getNetworkRepository()
                val taskStatsStore = serviceLocator.taskStatsStore()
                val phoneStateMonitor = serviceLocator.phoneStateMonitor()
                val phoneStateRepositories = serviceLocator.phoneStateRepositories()
                val serviceWrapper = getServiceWrapper()
                val permissionsRepository = serviceLocator.permissionsRepository()
                // ContentProviderInfo is built from the app's content resolver and the device SDK
                // and is cached as deviceSettings.
                val deviceSettings = serviceLocator.deviceSettings
                    ?: ContentProviderInfo(serviceLocator.app().contentResolver, serviceLocator.deviceSdk())
                        .also { serviceLocator.deviceSettings = it }
                // This relies on enum order: the last declared DatabaseVersion is taken as
                // current. New versions must be appended at the end, or every job built here
                // reports an older version.
                val databaseVersion = DatabaseVersion.values().last().version
                val partnerConfig = serviceLocator.partnerConfig()
                // Two fields cache this pair, so a cached collector factory skips the extractor
                // factory lookup entirely, and a cached extractor factory is reused if only the
                // collector is missing.
                val fiveGFieldDataCollectorFactory = serviceLocator.fiveGFieldDataCollectorFactory ?: run {
                    val fiveGExtractorFactory = serviceLocator.fiveGExtractorFactory
                        ?: FiveGExtractorFactory(
                            serviceLocator.configRepository(),
                            serviceLocator.telephonyStatus(),
                            ServiceLocator.buildInfo(),
                            serviceLocator.cellStatus(),
                        ).also { serviceLocator.fiveGExtractorFactory = it }
                    FiveGFieldDataCollectorFactory(fiveGExtractorFactory, serviceLocator.deviceSdk())
                        .also { serviceLocator.fiveGFieldDataCollectorFactory = it }
                }
                val wifiStatus = serviceLocator.wifiStatus()
                // DhcpStatus is built from the Wi-Fi manager and the permission grant checker, and
                // cached so later CORE builds reuse it.
                val dhcpStatus = serviceLocator.dhcpStatus
                    ?: DhcpStatus(serviceLocator.wifiManager(), serviceLocator.permissionGrantChecker())
                        .also { serviceLocator.dhcpStatus = it }
                val dateTimeRepository = getDateTimeRepository()
                val networkStatus = serviceLocator.networkStatus()
                val batteryStatus = serviceLocator.batteryStatus ?: run {
                    // The battery manager is requested only when the SDK supports it; otherwise
                    // BatteryStatus gets null. Either result is cached.
                    if (serviceLocator.deviceSdk().supportsBatteryManager()) {
                        val application = serviceLocator.app()
                        // batteryManager is cached apart from batteryStatus, so a later rebuild of
                        // batteryStatus reuses the stored manager instead of requesting the
                        // service again.
                        val batteryManager = serviceLocator.batteryManager
                            ?: (serviceLocator.application.getSystemService(Context.BATTERY_SERVICE) as BatteryManager)
                                .also { serviceLocator.batteryManager = it }
                        BatteryStatus(application, batteryManager, serviceLocator.deviceSdk())
                    } else {
                        // On unsupported SDKs no battery service is requested at all; the null
                        // manager goes straight into BatteryStatus.
                        BatteryStatus(serviceLocator.app(), null, serviceLocator.deviceSdk())
                    }.also { serviceLocator.batteryStatus = it }
                }
                val systemStatusRepository = serviceLocator.systemStatusRepository()
                val lteReflectionCollectorFactory = serviceLocator.lteReflectionCollectorFactory ?: run {
                    // This ResultConverter is cached as reflector and feeds the
                    // PlayerVideoEventListenerFactory cached as lteReflectionCollectorFactory,
                    // separate from the two PlayerVideoEventListenerFactory instances built for
                    // video.
                    val reflector = serviceLocator.reflector
                        ?: ResultConverter().also { serviceLocator.reflector = it }
                    PlayerVideoEventListenerFactory(reflector).also { serviceLocator.lteReflectionCollectorFactory = it }
                }
                val screenStatus = serviceLocator.screenStatus ?: run {
                    val powerManager = serviceLocator.powerManager()
                    // The keyguard service is requested through app().applicationContext, while
                    // the window and battery services use the locator's application field.
                    val keyguardManager = serviceLocator.keyguardManager
                        ?: (serviceLocator.app().applicationContext.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager)
                            .also { serviceLocator.keyguardManager = it }
                    ScreenStatus(powerManager, keyguardManager, ServiceLocator.buildInfo())
                        .also { serviceLocator.screenStatus = it }
                }
                // eUICC info is built only on SDKs that support it. Elsewhere it stays null,
                // CoreJob receives null, and the check is repeated on every CORE build.
                if (serviceLocator.euiccInfo == null && serviceLocator.deviceSdk().supportsEuicc()) {
                    if (serviceLocator.euiccManager == null && serviceLocator.deviceSdk().supportsEuicc()) {
                        serviceLocator.euiccManager =
                            serviceLocator.app().applicationContext.getSystemService(Context.EUICC_SERVICE) as EuiccManager
                    }
                    // ConfigMapper receives the cached or just requested manager and buildInfo;
                    // once euiccInfo is set, this block is skipped and the manager is not read
                    // again.
                    serviceLocator.euiccInfo =
                        ConfigMapper(serviceLocator.euiccManager, ServiceLocator.buildInfo())
                }
                // Read back from the locator, so this is null whenever the SDK lacks eUICC support
                // and nothing else has set the field.
                val euiccInfo = serviceLocator.euiccInfo
                val publicIpRepository = getPublicIpRepository()
                val jobIdFactory = getJobIdFactory()
                // DataUsageTracker gets a new DateTimeRepository here, not the locator's shared
                // one that getDateTimeRepository returns.
                val dataUsageCollector = serviceLocator.dataUsageCollector
                    ?: DataUsageTracker(serviceLocator.dataUsageRepository(), DateTimeRepository())
                        .also { serviceLocator.dataUsageCollector = it }
                // This value and the audio manager come from ServiceLocatorImpl.instance, while the
                // rest of CORE uses the delegate.
                val locator = ServiceLocatorImpl.instance
                val networkRegistrationInfoJson = locator.networkRegistrationInfoJson
                    ?: NetworkRegistrationInfoJson().also { locator.networkRegistrationInfoJson = it }
                val audioManager = locator.audioManager()
                val deviceStateRepository = getDeviceStateRepository()
                val deviceInfo = serviceLocator.deviceInfo()
                val systemInfo = serviceLocator.systemInfo()
                val application = getApplication()
                // Arguments are positional and must stay in step with CoreJob's constructor;
                // databaseVersion sits between deviceSettings and partnerConfig, and application
                // is next to last.
                CoreJob(
                    deviceSdk,
                    buildInfo,
                    sdkIdentity,
                    locationRepository,
                    networkRepository,
                    taskStatsStore,
                    phoneStateMonitor,
                    phoneStateRepositories,
                    serviceWrapper,
                    permissionsRepository,
                    deviceSettings,
                    databaseVersion,
                    partnerConfig,
                    fiveGFieldDataCollectorFactory,
                    wifiStatus,
                    dhcpStatus,
                    dateTimeRepository,
                    networkStatus,
                    batteryStatus,
                    systemStatusRepository,
                    lteReflectionCollectorFactory,
                    screenStatus,
                    euiccInfo,
                    publicIpRepository,
                    dataUsageCollector,
                    networkRegistrationInfoJson,
                    audioManager,
                    deviceStateRepository,
                    deviceInfo,
                    systemInfo,
                    application,
                    jobIdFactory,
                )
            }
            JobType.DOWNLOAD_SPEED -> {
                val application = getApplication()
                val testFactory = getTestFactory()
                val serviceWrapper = getServiceWrapper()
                val networkRepository = getNetworkRepository()
                val jobIdFactory = getJobIdFactory()
                val speedTestConfigMapper = getSpeedTestConfigMapper()
                val latencyResultItemMapper = getLatencyResultItemMapper()
                val schedulerInfoRepository = getSchedulerInfoRepository()
                val serviceLocator = delegate as ServiceLocator
                // Among the jobs built here, only DOWNLOAD_SPEED uses this mapper; it is cached
                // with the locator's date and time repository.
                val speedMeasurementResultMapper = serviceLocator.speedMeasurementResultMapper
                    ?: SpeedMeasurementResultMapper(serviceLocator.dateTimeRepository())
                        .also { serviceLocator.speedMeasurementResultMapper = it }
                val connectionSwitcherFactory = getConnectionSwitcherFactory()
                // Download takes the measurement mapper but no clock or settings provider, while
                // UPLOAD_SPEED and LATENCY take the clock and settings but no measurement mapper.
                DownloadSpeedJob(
                    application,
                    testFactory,
                    speedTestConfigMapper,
                    latencyResultItemMapper,
                    speedMeasurementResultMapper,
                    schedulerInfoRepository,
                    serviceWrapper,
                    networkRepository,
                    connectionSwitcherFactory,
                    jobIdFactory,
                )
            }
            JobType.UPLOAD_SPEED -> {
                val application = getApplication()
                val testFactory = getTestFactory()
                val serviceWrapper = getServiceWrapper()
                val networkRepository = getNetworkRepository()
                val dateTimeRepository = getDateTimeRepository()
                val jobIdFactory = getJobIdFactory()
                val speedTestConfigMapper = getSpeedTestConfigMapper()
                val latencyResultItemMapper = getLatencyResultItemMapper()
                val schedulerInfoRepository = getSchedulerInfoRepository()
                val connectionSwitcherFactory = getConnectionSwitcherFactory()
                val settingsProvider = getSettingsProvider()
                UploadSpeedJob(
                    application,
                    testFactory,
                    speedTestConfigMapper,
                    latencyResultItemMapper,
                    schedulerInfoRepository,
                    serviceWrapper,
                    networkRepository,
                    dateTimeRepository,
                    connectionSwitcherFactory,
                    settingsProvider,
                    jobIdFactory,
                )
            }
            JobType.LATENCY -> {
                val application = getApplication()
                val testFactory = getTestFactory()
                val networkRepository = getNetworkRepository()
                val serviceWrapper = getServiceWrapper()
                val speedTestConfigMapper = getSpeedTestConfigMapper()
                val latencyResultItemMapper = getLatencyResultItemMapper()
                val dateTimeRepository = getDateTimeRepository()
                val jobIdFactory = getJobIdFactory()
                val schedulerInfoRepository = getSchedulerInfoRepository()
                val settingsProvider = getSettingsProvider()
                val connectionSwitcherFactory = getConnectionSwitcherFactory()
                // LatencyJob takes networkRepository and serviceWrapper third and fourth, earlier
                // than UploadSpeedJob does, so an argument list copied between these two branches
                // would be misordered.
                LatencyJob(
                    application,
                    testFactory,
                    networkRepository,
                    serviceWrapper,
                    speedTestConfigMapper,
                    latencyResultItemMapper,
                    schedulerInfoRepository,
                    dateTimeRepository,
                    connectionSwitcherFactory,
                    settingsProvider,
                    jobIdFactory,
                )
            }
            // Plain result sending carries no tags.
            JobType.SEND_RESULTS -> createJob(JobType.SEND_RESULTS, listOf())
            // Daily sending is the same job tagged "daily".
            JobType.SEND_DAILY_RESULTS -> createJob(JobType.SEND_DAILY_RESULTS, listOf("daily"))
            // A single-task send is built with type SEND_RESULTS, and the task name is its only
            // tag.
            JobType.SEND_SINGLE_TASK_RESULT -> createJob(
                JobType.SEND_RESULTS,
                listOf(taskName),
            )
            JobType.OPTIONAL_LOCATION -> {
                // The job is named by the enum constant's name, here OPTIONAL_LOCATION.
                val name = type.name
                val jobIdFactory = getJobIdFactory()
                val locationRepository = getLocationRepository()
                val dateTimeRepository = getDateTimeRepository()
                // This is the same job class as VALID_LOCATION and MANDATORY_LOCATION. It differs
                // only in the name and in passing false here where they pass true.
                LocationJob(name, false, locationRepository, dateTimeRepository, jobIdFactory)
            }
            // This job shares the public IP repository with CORE and PUBLIC_IP through
            // getPublicIpRepository.
            JobType.FRESH_LOCATION_OR_WIFI_IP -> {
                FreshLocationOrWifiIpJob(
                    getDateTimeRepository(),
                    getLocationRepository(),
                    getPublicIpRepository(),
                    getJobIdFactory(),
                )
            }
            // Both constants build the same job with true; only the name passed in tells them
            // apart.
            JobType.VALID_LOCATION, JobType.MANDATORY_LOCATION -> {
                val name = type.name
                val jobIdFactory = getJobIdFactory()
                val locationRepository = getLocationRepository()
                val dateTimeRepository = getDateTimeRepository()
                LocationJob(name, true, locationRepository, dateTimeRepository, jobIdFactory)
            }
            JobType.UDP -> {
                val application = getApplication()
                val testFactory = getTestFactory()
                val dateTimeRepository = getDateTimeRepository()
                val jobIdFactory = getJobIdFactory()
                val serviceWrapper = getServiceWrapper()
                // UDP receives the detector factory itself, not a detector from
                // createServiceStateDetector as the throughput jobs do.
                val serviceStateDetectorFactory = (delegate as ServiceLocator).serviceStateDetectorFactory()
                val schedulerInfoRepository = getSchedulerInfoRepository()
                val settingsProvider = getSettingsProvider()
                UdpJob(
                    application,
                    testFactory,
                    dateTimeRepository,
                    serviceStateDetectorFactory,
                    serviceWrapper,
                    settingsProvider,
                    schedulerInfoRepository,
                    jobIdFactory,
                )
            }
            JobType.THROUGHPUT_DOWNLOAD -> {
                val application = getApplication()
                val testFactory = getTestFactory()
                val dateTimeRepository = getDateTimeRepository()
                val jobIdFactory = getJobIdFactory()
                val serviceLocator = this.delegate as ServiceLocator
                // The returned host detector is discarded; ThroughputTask does not receive one,
                // though getTestFactory passes one into NetworkDependencies.
                serviceLocator.hostDetector()
                // A new recorder is made for each job and is not cached, unlike the detector
                // below.
                val eventRecorder = EventRecorder()
                // One continuous detector is shared by all throughput jobs, traceroute and the
                // NetworkDependencies. Whichever path runs first creates it, with a null second argument.
                val continuousNetworkDetector = serviceLocator.continuousNetworkDetector
                    ?: ContinuousNetworkDetector(serviceLocator.networkDetector(), null)
                        .also { serviceLocator.continuousNetworkDetector = it }
                // A new detector is made for each job from the config read at build time, as
                // createServiceStateDetector caches nothing.
                val serviceStateDetector = createServiceStateDetector()
                val deviceStateRepository = getDeviceStateRepository()
                // The upload, server response and ICMP branches build their own classes from the
                // same core pieces in the same order.
                ThroughputTask(
                    application,
                    testFactory,
                    dateTimeRepository,
                    jobIdFactory,
                    eventRecorder,
                    continuousNetworkDetector,
                    serviceStateDetector,
                    deviceStateRepository,
                )
            }
            JobType.VIDEO -> {
                val testFactory = getTestFactory()
                val serviceLocator = this.delegate as ServiceLocator
                val urlFormatter = serviceLocator.urlFormatter
                    ?: UnescapingUrlFormatter().also { serviceLocator.urlFormatter = it }
                val dateTimeRepository = getDateTimeRepository()
                val schedulerInfoRepository = getSchedulerInfoRepository()
                val jobIdFactory = getJobIdFactory()
                val deviceSdk = getDeviceSdk()
                // The first SIM whose mobile data is connected, if any
                val connectedPhoneStateRepository = serviceLocator.phoneStateRepositories().firstOrNull { repository ->
                    val dataState = try {
                        // The ?. call leaves dataState null for a repository without a telephony
                        // manager, and a SecurityException also gives null, so such a SIM is
                        // passed over.
                        repository.telephonyManager?.dataState
                    } catch (e: SecurityException) {
                        null
                    }
                    // Only DATA_CONNECTED matches; connecting, suspended and disconnected states
                    // do not.
                    dataState == TelephonyManager.DATA_CONNECTED
                }
                // With no SIM connected, VideoTestTask receives a null PhoneStateInfo.
                val phoneStateInfo = if (connectedPhoneStateRepository != null) {
                    // The PhoneStateInfo factory comes from ServiceLocatorImpl.instance, and only
                    // its four fields are used, after the connected repository.
                    val phoneStateInfoFactory = ServiceLocatorImpl.instance.phoneStateInfoFactory()
                    PhoneStateInfo(
                        connectedPhoneStateRepository,
                        phoneStateInfoFactory.telephonyStatus,
                        phoneStateInfoFactory.configRepository,
                        phoneStateInfoFactory.deviceSdk,
                        phoneStateInfoFactory.cellStatus,
                    )
                } else {
                    null
                }
                // mappingUtils() is called again by each listener factory or data source provider
                // below that has to be built, so they use whatever the locator returns at that
                // time.
                val mappingUtils = serviceLocator.mappingUtils()
                val exoPlayerVideoListenerFactory = serviceLocator.exoPlayerVideoListenerFactory
                    ?: PlayerVideoEventListenerFactory(serviceLocator.mappingUtils())
                        .also { serviceLocator.exoPlayerVideoListenerFactory = it }
                val exoPlayerEventListenerFactory = serviceLocator.exoPlayerEventListenerFactory
                    ?: ExoPlayerEventListenerFactory(serviceLocator.mappingUtils())
                        .also { serviceLocator.exoPlayerEventListenerFactory = it }
                val defaultHttpDataSourceFactoryProvider = serviceLocator.defaultHttpDataSourceFactoryProvider
                    ?: DefaultHttpDataSourceFactoryProvider(serviceLocator.mappingUtils())
                        .also { serviceLocator.defaultHttpDataSourceFactoryProvider = it }
                val remoteUrlResponseMapper = serviceLocator.remoteUrlResponseMapper
                    ?: StreamUtils().also { serviceLocator.remoteUrlResponseMapper = it }
                val liveVideoCheckerFactory = serviceLocator.liveVideoCheckerFactory ?: run {
                    // The cast requires the locator's HTTP client to be an ApiHttpClientImpl; any
                    // other client throws here on the first build.
                    val requestClient = (serviceLocator.httpClient() as ApiHttpClientImpl).requestClient()
                    // This TelephonyInfoFactory is built from a TrafficStatTagger and cached as
                    // connectionDetailsFetcher, unlike hmacHeader in createJob, which is built
                    // from the settings provider.
                    val connectionDetailsFetcher = serviceLocator.connectionDetailsFetcher ?: run {
                        val trafficStatTagger = serviceLocator.trafficStatTagger
                            ?: TrafficStatTagger(serviceLocator.deviceSdk())
                                .also { serviceLocator.trafficStatTagger = it }
                        TelephonyInfoFactory(trafficStatTagger).also { serviceLocator.connectionDetailsFetcher = it }
                    }
                    DeviceInfoCache(requestClient, connectionDetailsFetcher)
                        .also { serviceLocator.liveVideoCheckerFactory = it }
                }
                // The SDK config is read on every VIDEO build, not cached, so each job gets the
                // config current when it is built.
                val sdkConfig = serviceLocator.sdkConfigProvider().sdkConfig()
                VideoTestTask(
                    testFactory,
                    urlFormatter,
                    dateTimeRepository,
                    schedulerInfoRepository,
                    jobIdFactory,
                    deviceSdk,
                    phoneStateInfo,
                    mappingUtils,
                    exoPlayerVideoListenerFactory,
                    exoPlayerEventListenerFactory,
                    defaultHttpDataSourceFactoryProvider,
                    remoteUrlResponseMapper,
                    liveVideoCheckerFactory,
                    sdkConfig,
                )
            }
            JobType.NEW_VIDEO -> {
                // Every cached piece in this branch lives on ServiceLocatorImpl.instance, not on
                // the delegate; only the scheduler, id factory and settings helpers go through the
                // delegate.
                val locator = ServiceLocatorImpl.instance
                val videoResourceFetcher = locator.videoResourceFetcher ?: run {
                    val youTubeUrlResourceFetcher = locator.youTubeUrlResourceFetcher
                        ?: YouTubeUrlResourceFetcher().also { locator.youTubeUrlResourceFetcher = it }
                    // The fetcher is built on locator.settingsProvider(), while NewVideoJob gets
                    // getSettingsProvider() from the delegate; the two agree only when the
                    // delegate is that same locator.
                    VideoResourceFetcher(youTubeUrlResourceFetcher, locator.settingsProvider())
                        .also { locator.videoResourceFetcher = it }
                }
                val schedulerInfoRepository = getSchedulerInfoRepository()
                val videoTestResultProcessor = locator.videoTestResultProcessor
                    ?: VideoTestResultProcessor().also { locator.videoTestResultProcessor = it }
                val jobIdFactory = getJobIdFactory()
                val headlessVideoPlayer = locator.headlessVideoPlayer ?: run {
                    val videoPlayerFactory = locator.videoPlayerFactory ?: run {
                        val application = locator.app()
                        val dateTimeRepository = locator.dateTimeRepository()
                        val hostDetector = locator.hostDetector()
                        val reflectionMapper = locator.reflectionMapper()
                        // This IpHostDetector is cached as ipHostDetector on the instance, apart
                        // from the one createJob caches as uploadSpeedResultUploadMapper.
                        val ipHostDetector = locator.ipHostDetector
                            ?: IpHostDetector().also { locator.ipHostDetector = it }
                        val executor = locator.executor()
                        val playerVideoEventListenerFactory = locator.playerVideoEventListenerFactory
                            ?: PlayerVideoEventListenerFactory(locator.mappingUtils())
                                .also { locator.playerVideoEventListenerFactory = it }
                        // VideoPlayerFactory takes eight positional arguments ending with
                        // mappingUtils(), which is fetched again here rather than reused from the
                        // listener factory's build.
                        VideoPlayerFactory(
                            application,
                            dateTimeRepository,
                            hostDetector,
                            reflectionMapper,
                            ipHostDetector,
                            executor,
                            playerVideoEventListenerFactory,
                            locator.mappingUtils(),
                        ).also { locator.videoPlayerFactory = it }
                    }
                    // By this point the processor has already been stored on the locator, so this
                    // lookup returns that same instance. The player and NewVideoJob then share one
                    // processor.
                    val resultProcessor = locator.videoTestResultProcessor
                        ?: VideoTestResultProcessor().also { locator.videoTestResultProcessor = it }
                    HeadlessVideoPlayer(videoPlayerFactory, resultProcessor)
                        .also { locator.headlessVideoPlayer = it }
                }
                val settingsProvider = getSettingsProvider()
                NewVideoJob(
                    videoResourceFetcher,
                    schedulerInfoRepository,
                    videoTestResultProcessor,
                    headlessVideoPlayer,
                    settingsProvider,
                    jobIdFactory,
                )
            }
            JobType.DAILY -> {
                val serviceLocator = this.delegate as ServiceLocator
                val sdkIdentity = serviceLocator.sdkIdentity()
                val deviceSdk = getDeviceSdk()
                val dateTimeRepository = getDateTimeRepository()
                val jobIdFactory = getJobIdFactory()
                // The version is recomputed in each branch that needs it, by the same
                // last-constant rule as CORE.
                val databaseVersion = DatabaseVersion.values().last().version
                val serviceWrapper = getServiceWrapper()
                val permissionsRepository = serviceLocator.permissionsRepository()
                // alarmScheduler and dailyAdapter come from ServiceLocatorImpl.instance; the rest
                // of DAILY uses the delegate.
                val locator = ServiceLocatorImpl.instance
                val alarmScheduler = locator.alarmScheduler()
                val dailyAdapter = locator.dailyAdapter()
                val partnerConfig = serviceLocator.partnerConfig()
                val mappingUtils = serviceLocator.mappingUtils()
                val fragmentHelper = serviceLocator.fragmentHelper()
                val deviceStateRepository = getDeviceStateRepository()
                // DailyJob takes thirteen positional arguments, with databaseVersion third and
                // jobIdFactory last.
                DailyJob(
                    sdkIdentity,
                    deviceSdk,
                    databaseVersion,
                    dateTimeRepository,
                    serviceWrapper,
                    permissionsRepository,
                    alarmScheduler,
                    dailyAdapter,
                    partnerConfig,
                    mappingUtils,
                    fragmentHelper,
                    deviceStateRepository,
                    jobIdFactory,
                )
            }
            JobType.PUBLIC_IP -> {
                val publicIpRepository = getPublicIpRepository()
                val dateTimeRepository = getDateTimeRepository()
                val networkRepository = getNetworkRepository()
                val jobIdFactory = getJobIdFactory()
                // networkStatus() is fetched straight from the delegate and not cached here.
                val networkStatus = (this.delegate as ServiceLocator).networkStatus()
                PublicIpJob(publicIpRepository, dateTimeRepository, networkRepository, networkStatus, jobIdFactory)
            }
            JobType.REFLECTION -> {
                // ReflectionJob is built inline; the let on sdkIdentity returns the value
                // unchanged.
                ReflectionJob(
                    getApplication(),
                    getDateTimeRepository(),
                    getDeviceSdk(),
                    (this.delegate as ServiceLocator).sdkIdentity().let { sdkIdentity ->
                        sdkIdentity
                    },
                    DatabaseVersion.values().last().version,
                    getJobIdFactory(),
                )
            }
            JobType.TRACEROUTE -> {
                val application = getApplication()
                val dateTimeRepository = getDateTimeRepository()
                // A new Traceroute and a new EventRecorder are made for each job; only the
                // continuous detector is shared.
                val traceroute = Traceroute()
                val serviceLocator = this.delegate as ServiceLocator
                serviceLocator.hostDetector()
                val eventRecorder = EventRecorder()
                val continuousNetworkDetector = serviceLocator.continuousNetworkDetector
                    ?: ContinuousNetworkDetector(serviceLocator.networkDetector(), null)
                        .also { serviceLocator.continuousNetworkDetector = it }
                // Like UDP, traceroute receives the detector factory rather than a detector from
                // createServiceStateDetector.
                TracerouteJob(
                    application,
                    dateTimeRepository,
                    traceroute,
                    eventRecorder,
                    continuousNetworkDetector,
                    serviceLocator.serviceStateDetectorFactory(),
                    getServiceWrapper(),
                    getSchedulerInfoRepository(),
                    getSettingsProvider(),
                    getJobIdFactory(),
                )
            }
            JobType.TRIM_DATABASE_TABLES -> {
                // The database repository comes from ServiceLocatorImpl.instance rather than the
                // delegate, unlike createJob.
                TrimDatabaseTablesJob(
                    ServiceLocatorImpl.instance.databaseRepository(),
                    getDateTimeRepository(),
                    getJobIdFactory(),
                )
            }
            JobType.LOW_DATA_TRANSFER -> {
                // The data usage repository also comes from the instance, while CORE's
                // DataUsageTracker is built on the delegate's.
                LowDataTransferJob(
                    ServiceLocatorImpl.instance.dataUsageRepository(),
                    getDateTimeRepository(),
                    getJobIdFactory(),
                )
            }
            JobType.SCHEDULER_INFO -> {
                // SchedulerInfoJob takes the id factory first, unlike most jobs here, which take
                // it last.
                SchedulerInfoJob(
                    getJobIdFactory(),
                    getSchedulerInfoRepository(),
                    getDateTimeRepository(),
                )
            }
            JobType.THROUGHPUT_UPLOAD -> {
                val application = getApplication()
                val testFactory = getTestFactory()
                val dateTimeRepository = getDateTimeRepository()
                val jobIdFactory = getJobIdFactory()
                val serviceLocator = this.delegate as ServiceLocator
                serviceLocator.hostDetector()
                val eventRecorder = EventRecorder()
                val continuousNetworkDetector = serviceLocator.continuousNetworkDetector
                    ?: ContinuousNetworkDetector(serviceLocator.networkDetector(), null)
                        .also { serviceLocator.continuousNetworkDetector = it }
                val serviceStateDetector = createServiceStateDetector()
                val deviceStateRepository = getDeviceStateRepository()
                // Same eight arguments in the same order as ThroughputTask.
                ThroughputUploadJob(
                    application,
                    testFactory,
                    dateTimeRepository,
                    jobIdFactory,
                    eventRecorder,
                    continuousNetworkDetector,
                    serviceStateDetector,
                    deviceStateRepository,
                )
            }
            JobType.THROUGHPUT_SERVER_RESPONSE -> {
                val application = getApplication()
                val testFactory = getTestFactory()
                val dateTimeRepository = getDateTimeRepository()
                val jobIdFactory = getJobIdFactory()
                val serviceLocator = this.delegate as ServiceLocator
                serviceLocator.hostDetector()
                val eventRecorder = EventRecorder()
                val continuousNetworkDetector = serviceLocator.continuousNetworkDetector
                    ?: ContinuousNetworkDetector(serviceLocator.networkDetector(), null)
                        .also { serviceLocator.continuousNetworkDetector = it }
                val serviceStateDetector = createServiceStateDetector()
                val locationRepository = getLocationRepository()
                val deviceStateRepository = getDeviceStateRepository()
                // The location repository is added before deviceStateRepository; otherwise the
                // order matches ThroughputTask.
                ThroughputServerResponseJob(
                    application,
                    testFactory,
                    dateTimeRepository,
                    jobIdFactory,
                    eventRecorder,
                    continuousNetworkDetector,
                    serviceStateDetector,
                    locationRepository,
                    deviceStateRepository,
                )
            }
            JobType.FLUSH_CONNECTION_INFO -> {
                // The id factory comes third here, before sdkIdentity, the device SDK and the
                // database version.
                FlushConnectionInfoJob(
                    getDateTimeRepository(),
                    getDeviceStateRepository(),
                    getJobIdFactory(),
                    (this.delegate as ServiceLocator).sdkIdentity(),
                    getDeviceSdk(),
                    DatabaseVersion.values().last().version,
                )
            }
            JobType.THROUGHPUT_ICMP -> {
                val application = getApplication()
                val testFactory = getTestFactory()
                val dateTimeRepository = getDateTimeRepository()
                val jobIdFactory = getJobIdFactory()
                val serviceLocator = this.delegate as ServiceLocator
                // This StreamUtils is cached as ttQoSICMPConfigMapper, separate from the
                // StreamUtils instances cached for upload mapping and URL responses.
                val ttQoSICMPConfigMapper = serviceLocator.ttQoSICMPConfigMapper
                    ?: StreamUtils().also { serviceLocator.ttQoSICMPConfigMapper = it }
                serviceLocator.hostDetector()
                val eventRecorder = EventRecorder()
                val continuousNetworkDetector = serviceLocator.continuousNetworkDetector
                    ?: ContinuousNetworkDetector(serviceLocator.networkDetector(), null)
                        .also { serviceLocator.continuousNetworkDetector = it }
                val serviceStateDetector = createServiceStateDetector()
                val deviceStateRepository = getDeviceStateRepository()
                // The ICMP config mapper goes right after jobIdFactory; the rest follows
                // ThroughputTask's order.
                ThroughputIcmpJob(
                    application,
                    testFactory,
                    dateTimeRepository,
                    jobIdFactory,
                    ttQoSICMPConfigMapper,
                    eventRecorder,
                    continuousNetworkDetector,
                    serviceStateDetector,
                    deviceStateRepository,
                )
            }
            JobType.WIFI_SCAN -> {
                val dateTimeRepository = getDateTimeRepository()
                val jobIdFactory = getJobIdFactory()
                val locationRepository = getLocationRepository()
                val serviceLocator = this.delegate as ServiceLocator
                val permissionsRepository = serviceLocator.permissionsRepository()
                // CORE builds DhcpStatus from this same wifiManager() call on the locator.
                val wifiManager = serviceLocator.wifiManager()
                val deviceSdk = getDeviceSdk()
                val sdkIdentity = serviceLocator.sdkIdentity()
                val databaseVersion = DatabaseVersion.values().last().version
                val deviceStateRepository = getDeviceStateRepository()
                // WifiScanInfoRepository takes no constructor arguments and is cached, so every
                // WIFI_SCAN job shares one.
                val wifiScanInfoRepository = serviceLocator.wifiScanInfoRepository
                    ?: WifiScanInfoRepository().also { serviceLocator.wifiScanInfoRepository = it }
                WifiScanJob(
                    dateTimeRepository,
                    locationRepository,
                    permissionsRepository,
                    wifiManager,
                    deviceSdk,
                    sdkIdentity,
                    databaseVersion,
                    jobIdFactory,
                    deviceStateRepository,
                    wifiScanInfoRepository,
                )
            }
        }
    }

    /**
     * The factory is created once and stored on the locator, so every job built here receives that
     * same instance.
     */
    fun getJobIdFactory(): JobIdFactory =
        (this.delegate as ServiceLocator).let {
            it.jobIdFactory ?: JobIdFactory().also { factory -> it.jobIdFactory = factory }
        }

    /**
     * One mapper is shared by the download, upload and latency jobs.
     */
    fun getLatencyResultItemMapper(): LatencyResultItemMapper =
        (this.delegate as ServiceLocator).let {
            it.latencyResultItemMapper
                ?: LatencyResultItemMapper().also { mapper -> it.latencyResultItemMapper = mapper }
        }

    /**
     * The config repository must be a ConfigRepositoryImpl or the cast throws. The NR pattern and
     * regex are read on each call, so a config change affects only detectors created after it.
     */
    fun createServiceStateDetector(): ServiceStateDetector {
        // The telephony manager comes from the delegate's service wrapper, while the config comes
        // from ServiceLocatorImpl.instance; both are read fresh on each call.
        val telephonyManager = getServiceWrapper().telephonyInfo().telephonyManager
        val serviceStateConfig =
            (ServiceLocatorImpl.instance.configRepository() as ConfigRepositoryImpl).sdkConfig.cellSettings.serviceStateConfig
        // Each call asks the factory again with the current pattern and regex.
        return (delegate as ServiceLocator).serviceStateDetectorFactory().create(
            telephonyManager,
            serviceStateConfig.nrStatusPattern,
            serviceStateConfig.nrStateRegex,
        )
    }

    /**
     * The mapper is built once, with the settings provider and 0, and then shared by download,
     * upload and latency jobs.
     */
    fun getSpeedTestConfigMapper(): SpeedTestConfigMapper =
        (this.delegate as ServiceLocator).let {
            it.speedTestConfigMapper
                ?: SpeedTestConfigMapper(it.settingsProvider(), 0).also { mapper -> it.speedTestConfigMapper = mapper }
        }

    /**
     * Builds a new UriMatcher on each call, with the authority as host and each table name as a
     * one-segment path, and maps the match code back to the same name.
     */
    fun resolveTableName(uri: Uri): String? {
        // NO_MATCH is returned for any URI that fits none of the seven paths; it falls to the else
        // branch and gives null.
        val uriMatcher = UriMatcher(UriMatcher.NO_MATCH)
        uriMatcher.addURI(delegate as String, "broadcast_receivers", 0)
        uriMatcher.addURI(delegate as String, "job_results", 1)
        uriMatcher.addURI(delegate as String, "currently_running_tasks", 2)
        uriMatcher.addURI(delegate as String, "scheduled_tasks", 3)
        uriMatcher.addURI(delegate as String, "triggers", 4)
        uriMatcher.addURI(delegate as String, "key_value_data", 5)
        uriMatcher.addURI(delegate as String, "task_stats", 6)

        return when (uriMatcher.match(uri)) {
            0 -> "broadcast_receivers"
            1 -> "job_results"
            2 -> "currently_running_tasks"
            3 -> "scheduled_tasks"
            4 -> "triggers"
            5 -> "key_value_data"
            6 -> "task_stats"
            else -> null
        }
    }

    /**
     * The NetworkDependencies and its upload, video resource and detector pieces are built once and then
     * reused by every speed, latency, UDP, video and throughput job.
     */
    fun getTestFactory(): NetworkDependencies {
        val serviceLocator = this.delegate as ServiceLocator
        return serviceLocator.testFactory ?: run {
            val application = serviceLocator.app()
            val permissionGrantChecker = serviceLocator.permissionGrantChecker()
            val hostDetector = serviceLocator.hostDetector()
            // This is the same check-then-store as in the throughput branches, so whichever of
            // them runs first sets the shared detector.
            val continuousNetworkDetector = serviceLocator.continuousNetworkDetector
                ?: ContinuousNetworkDetector(serviceLocator.networkDetector(), null)
                    .also { serviceLocator.continuousNetworkDetector = it }
            val serviceStateDetectorFactory = serviceLocator.serviceStateDetectorFactory()
            val uploadProviderFactory = serviceLocator.uploadProviderFactory ?: run {
                // The telephony manager is read here only when the upload provider factory has to
                // be built, and it is read again below for the NetworkDependencies itself.
                val telephonyManager = serviceLocator.serviceWrapper().telephonyInfo().telephonyManager
                UploadProviderFactory(
                    serviceLocator.app(),
                    telephonyManager,
                    serviceLocator.permissionGrantChecker(),
                    ServiceLocator.buildInfo(),
                ).also { serviceLocator.uploadProviderFactory = it }
            }
            // The video resource getter is a ConfigMapper over the network detector and a
            // NetworkManager cached as networkResource.
            val videoResourceGetterFactory = serviceLocator.videoResourceGetterFactory ?: run {
                val networkDetector = serviceLocator.networkDetector()
                val networkResource = serviceLocator.networkResource
                    ?: NetworkManager().also { serviceLocator.networkResource = it }
                ConfigMapper(networkDetector, networkResource)
                    .also { serviceLocator.videoResourceGetterFactory = it }
            }
            // networkDetector() is called again for the NetworkDependencies argument rather than
            // reused from the block above.
            val networkDetector = serviceLocator.networkDetector()
            val networkRepository = serviceLocator.networkRepository()
            val telephonyManager = serviceLocator.serviceWrapper().telephonyInfo().telephonyManager
            // NetworkDependencies takes ten positional arguments, with networkDetector and
            // networkRepository after the three factories and the telephony manager last.
            NetworkDependencies(
                application,
                permissionGrantChecker,
                hostDetector,
                continuousNetworkDetector,
                serviceStateDetectorFactory,
                uploadProviderFactory,
                videoResourceGetterFactory,
                networkDetector,
                networkRepository,
                telephonyManager,
            ).also { serviceLocator.testFactory = it }
        }
    }

    /**
     * This and the getters below forward to the delegate on every call and cache nothing
     * themselves, so they return whatever the locator returns.
     */
    fun getSettingsProvider(): SettingsStore =
        (this.delegate as ServiceLocator).settingsProvider()

    fun getDateTimeRepository(): DateTimeRepository = (this.delegate as ServiceLocator).dateTimeRepository()

    fun getDeviceSdk(): DeviceSdk = (this.delegate as ServiceLocator).deviceSdk()

    fun getLocationRepository(): LocationProvider = (this.delegate as ServiceLocator).locationRepository()

    fun getNetworkRepository(): NetworkTracker = (this.delegate as ServiceLocator).networkRepository()

    fun getSchedulerInfoRepository(): SchedulerInfoRepository =
        (this.delegate as ServiceLocator).schedulerInfoRepository()

    fun getServiceWrapper(): TelephonyInfoFactory = (this.delegate as ServiceLocator).serviceWrapper()

    /**
     * Every bundle is logged under the same fixed origin and event name. A null bundle is passed
     * through unchanged.
     */
    override fun logEvent(bundle: Bundle?) {
        (delegate as EventConnector).logEvent("clx", "_ae", bundle)
    }

    fun getDeviceStateRepository(): ConnectionRepository = (this.delegate as ServiceLocator).deviceStateRepository()

    fun getApplication(): Application = (this.delegate as ServiceLocator).app()

    /**
     * resolveTableName maps such a URI back only when this enum name exactly equals one of its
     * registered paths.
     */
    fun getContentUri(databaseTable: DatabaseTable): Uri {
        return Uri.parse("content://" + (delegate as String) + "/" + databaseTable.name)
    }

    companion object {
        /**
         * Class.forName also runs the class's static initializer on first load. Only
         * ClassNotFoundException and NoClassDefFoundError count as unavailable; other errors from
         * loading propagate to the caller.
         */
        @JvmStatic
        fun isClassAvailable(dependency: OptionalDependency): Boolean {
            try {
                Class.forName(dependency.className)
                return true
            } catch (e: ClassNotFoundException) {
                // The class name is evaluated and discarded, and control falls through to return
                // false.
                dependency.className
            } catch (e: NoClassDefFoundError) {
                dependency.className
            }
            return false
        }
    }
}
