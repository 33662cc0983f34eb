/*
 * Builds the SDK's shared objects on first request and keeps each one in a nullable backing field,
 * so later calls return the same object. The builders that need a context get it from the
 * application, which must be handed in first through setApplication, usually via
 * ServiceLocator.from; before that they throw IllegalStateException. Builders call one another, so
 * asking for one object can build a chain of others. Some pass function references such as
 * ::secretsInitialiser and ::taskScheduler, so the target is only built if it is later called.
 * Methods marked @Synchronized, and triggerMonitor, lock on the locator itself; the other builders
 * take no lock.
 */
package device.info

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.job.JobScheduler
import app.bundle.CommandBundleCreator
import app.bundle.AlarmManagerJobDataMapper
import app.config.RemoteConfigHandler
import app.config.TaskEligibilityChecker
import app.config.TaskRepository
import app.config.TaskScheduler
import app.monitor.ConnectionReporter
import app.monitor.ConsentRepositoryImpl
import app.monitor.TaskStorage
import app.monitor.TriggerMonitor
import app.scheduler.AlarmTaskScheduler
import app.scheduler.ExecutionManager
import app.scheduler.JobSchedulerTaskScheduler
import app.scheduler.RepeatingAlarmScheduler
import app.scheduler.TaskExecutor
import app.scheduler.TaskFactory
import app.scheduler.TriggerManager
import app.stats.StatsReader
import app.stats.TaskStatsFactory
import app.storage.TriggerEvaluator
import app.trigger.TriggerRegistry
import cellinfo.CellInfoCache
import com.raltatia.sdk.data.task.TaskBundleProvider
import com.raltatia.sdk.domain.ApplicationLifecycleListener
import com.raltatia.sdk.domain.CrashController
import com.raltatia.sdk.domain.KillSwitch
import com.raltatia.sdk.domain.RuntimeConfig
import crash.CrashCatcher
import entity.JobResultTable
import entity.TaskTable
import feature.FeatureToggler
import mapper.JobResultMapper
import mapper.TaskItemConfigMapper
import table.DatabaseTable
import android.app.Application
import android.content.Context
import android.os.Build
import app.fusedlocation.ConfigMapper
import app.fusedlocation.JobSpecCodec
import app.monitor.ConfigRepositoryImpl
import app.monitor.KeyValueStoreImpl
import android.media.AudioManager
import android.os.PowerManager
import app.factory.BroadcastReceiverFactory
import app.location.LocationProvider
import app.mapper.ReceiverTypeMapper
import app.monitor.AppVisibilityRepository
import app.monitor.AudioStateDataSource
import app.monitor.BatteryDataSource
import app.monitor.BroadcastReceiverRepository
import app.monitor.CallStateDataSource
import app.monitor.CellInfoDataSource
import app.monitor.CellularConnectionDataSource
import app.monitor.DeviceBootDataSource
import app.monitor.DeviceConnectionRepository
import app.monitor.DeviceShutdownDataSource
import app.monitor.LocationExpiredDataSource
import app.monitor.LocationHasImprovedDataSource
import app.monitor.LocationManagerProvider
import app.monitor.LocationSettingsDataSource
import app.monitor.PowerConnectedDataSource
import app.monitor.ScreenStateDataSource
import app.monitor.NetworkStateDataSource
import app.monitor.TriggerDispatcher
import app.monitor.WifiConnectedDataSource
import app.monitor.WifiDataSource
import app.network.NetworkEventStabiliser
import app.network.NetworkStateTracker
import app.receiver.BroadcastReceiverManager
import app.storage.NetworkTracker
import app.system.SystemStatus
import app.trigger.AppLifecycleDataSource
import app.trigger.AppStandbyDataSource
import app.trigger.ConnectionChangedDataSource
import app.trigger.NetworkGenerationDataSource
import telephony.TelephonyManagerProvider
import telephony.TriggerFactory
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import app.secrets.ProcessInfo
import app.storage.DataSource
import app.storage.SettingsStore
import com.raltatia.sdk.framework.TNAT_DB_Helper
import config.ConfigJsonMapper
import config.TaskConfigMapper
import entity.KeyValueTable
import json.DataUsageLimitsMapper
import keyvalue.KeyValueStore
import mappers.ScheduleConfigJsonMapper
import mapping.CrossTaskDelayMapper
import mapping.DelayConfigMapper
import reporting.CrashReporter
import app.storage.DateTimeRepository
import app.secrets.SecretsInitialiser
import app.secrets.SecretsStore
import com.raltatia.sdk.domain.InitialisationListener
import com.raltatia.sdk.domain.InjectionHelper
import com.raltatia.sdk.domain.ResettableIdRepository
import com.raltatia.sdk.domain.SdkStateNotifier
import com.raltatia.sdk.domain.TestSettings
import crypto.Cryptor
import observers.ObserverRegistrar
import secretscrypto.AesCryptor
import secretscrypto.Base64Coder
import secretscrypto.SecretsCryptor
import security.SecureInfoRepository
import startup.StartupInfoFactory
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The SDK's locator: builds each dependency on first use and keeps it. The one instance is
 * [ServiceLocatorImpl]; `ServiceLocator.instance`, `ServiceLocator.from(app)` and `ServiceLocatorImpl.instance`
 * all name it.
 */
open class ServiceLocator {

    /**
     * Static entry points. Each one forwards to ServiceLocatorImpl rather than to a new instance
     * of this class, so every caller reaches the same set of kept objects.
     */
    companion object {
        val instance: ServiceLocatorImpl
            get() = ServiceLocatorImpl

        /** Hands the application to the locator and returns it. */
        @JvmStatic
        fun from(application: Application): ServiceLocatorImpl =
            ServiceLocatorImpl.also { it.setApplication(application) }

        /**
         * Shortcuts to the instance builders of the same names, so they return the same kept
         * objects.
         */
        fun secretsStore(): SecretsStore = instance.secretsStore()

        fun configRepository(): SettingsStore = instance.configRepository()

        /** The build that the job factory's device pieces read. */
        @JvmStatic
        fun buildInfo(): DeviceSdk = DeviceSdk(Build.VERSION.SDK_INT)
    }

    /** The locator itself, as callers reach it through `ServiceLocatorImpl.instance`. */
    val instance: ServiceLocatorImpl
        get() = ServiceLocatorImpl

    /**
     * Written by setApplication and read through application. That getter throws
     * IllegalStateException while this field is null, so every builder that needs a context fails
     * until the application has been handed in.
     */
    @JvmField var _application: Application? = null
    val application: Application
        get() = _application ?: throw IllegalStateException("ServiceLocator used before setApplication")
    @JvmField var _deviceSdk: DeviceSdk? = null
    @JvmField var _dateTimeRepository: DateTimeRepository? = null
    @JvmField var _executor: ExecutorService? = null
    @JvmField var _processInfo: ProcessInfo? = null
    @JvmField var _startupInfoFactory: StartupInfoFactory? = null
    @JvmField var _secureInfoRepository: SecureInfoRepository? = null
    @JvmField var _cryptor: Cryptor? = null
    @JvmField var _secretsInitialiser: SecretsInitialiser? = null
    @JvmField var _secretsStore: SecretsStore? = null

    /** Set once by the first set-up; CrashInitRunnable runs its one-time set-up on it. */
    @JvmField val initialized = AtomicBoolean(false)

    /**
     * Overwrites any earlier application. Objects that were already built keep the context they
     * were given.
     */
    fun setApplication(application: Application) {
        _application = application
    }

    fun application(): Application = application

    fun app(): Application = application()

    fun context(): Context = application()

    /**
     * Keeps one DeviceSdk for the running Build.VERSION.SDK_INT. The companion's buildInfo makes a
     * fresh one on each call instead.
     */
    fun deviceSdk(): DeviceSdk =
        _deviceSdk ?: DeviceSdk(Build.VERSION.SDK_INT).also { _deviceSdk = it }

    fun dateTimeRepository(): DateTimeRepository =
        _dateTimeRepository ?: DateTimeRepository().also { _dateTimeRepository = it }

    /**
     * Synchronized, so threads that call it for the first time at once still get a single pool.
     * The pool is given crashReporter(), so that reporter is fetched before the pool exists.
     */
    @Synchronized
    fun executor(): ExecutorService =
        _executor ?: ReportingThreadPool(crashReporter()).also { _executor = it }

    /**
     * Looks up the ActivityManager from the application once, on first use.
     */
    fun processInfo(): ProcessInfo = _processInfo ?: ProcessInfo(
        application(),
        application().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    ).also { _processInfo = it }

    /**
     * Passes ::secretsInitialiser as a function, not its result. Building the start-up factory
     * therefore does not build the cryptor or the secrets initialiser; they are built only if the
     * factory calls the reference.
     */
    fun startupInfoFactory(): StartupInfoFactory = _startupInfoFactory
        ?: StartupInfoFactory(::secretsInitialiser, dateTimeRepository()).also { _startupInfoFactory = it }

    fun secureInfoRepository(): SecureInfoRepository =
        _secureInfoRepository ?: SecureInfoRepository(context()).also { _secureInfoRepository = it }

    /** The start-up record is the stored client key. */
    fun startupInfoRepository(): SecureInfoRepository = secureInfoRepository()

    /** The JSON-format cryptor; its key is made once per install and kept in private preferences. */
    @Synchronized
    fun cryptor(): Cryptor = _cryptor ?: run {
        // The whole method holds the locator's lock, so two threads cannot each make a key in this
        // process. The key lives in the private preferences file under cryptor_key as Base64 text.
        val prefs = context().getSharedPreferences("raltatia_sdk_secure", Context.MODE_PRIVATE)
        val coder = Base64Coder()
        // A stored key is decoded and reused, so text encrypted in an earlier run still decrypts.
        // With no stored key, 32 random bytes from SecureRandom become the key and are written
        // back with apply(), which saves in the background. If the entry is lost, a new key is
        // made, and text written under the old key no longer decrypts with
        // Cryptor.decryptToString.
        val key = prefs.getString("cryptor_key", null)?.let { coder.decode(it) }
            ?: ByteArray(32).also { java.security.SecureRandom().nextBytes(it) }
                .also { prefs.edit().putString("cryptor_key", coder.encode(it)).apply() }
        Cryptor(key)
    }.also { _cryptor = it }

    /**
     * Builds the cryptor first, then a SecretsCryptor over Base64, AES and UTF-8. The crash
     * reporter is passed to SecretsCryptor and also set on the initialiser. AppCrashReporter's
     * Sentry reporter calls this method when it is first used, so when that reporter is the one
     * crashReporter() returns, the two refer to each other. The reporter's lazy property keeps
     * that call out of its constructor.
     */
    @Synchronized
    fun secretsInitialiser(): SecretsInitialiser = _secretsInitialiser ?: SecretsInitialiser(
        cryptor(),
        SecretsCryptor(Base64Coder(), AesCryptor(), Charsets.UTF_8, crashReporter())
    ).also { it.crashReporter = crashReporter(); _secretsInitialiser = it }

    /**
     * Wraps the initialiser, so the first call here also builds the cryptor and, if none is stored
     * yet, its key.
     */
    fun secretsStore(): SecretsStore =
        _secretsStore ?: SecretsStore(secretsInitialiser()).also { _secretsStore = it }

    // SDK start-up and commands
    @JvmField var _observerRegistrar: ObserverRegistrar? = null
    /**
     * Backing fields for the start-up and command builders below. Of those builders, only
     * sdkStateNotifier is synchronized.
     */
    @JvmField var _initialisationListener: InitialisationListener? = null
    @JvmField var _sdkStateNotifier: SdkStateNotifier? = null
    @JvmField var _resettableIdRepository: ResettableIdRepository? = null
    @JvmField var _injectionHelper: InjectionHelper? = null
    @JvmField var _testSettings: TestSettings? = null

    fun observerRegistrar(): ObserverRegistrar =
        _observerRegistrar ?: ObserverRegistrar().also { _observerRegistrar = it }

    fun initialisationListener(): InitialisationListener =
        _initialisationListener ?: InitialisationListener(context()).also { _initialisationListener = it }

    @Synchronized
    fun sdkStateNotifier(): SdkStateNotifier = _sdkStateNotifier ?: SdkStateNotifier().also { _sdkStateNotifier = it }

    fun resettableIdRepository(): ResettableIdRepository =
        _resettableIdRepository ?: ResettableIdRepository(context()).also { _resettableIdRepository = it }

    fun injectionHelper(): InjectionHelper = _injectionHelper ?: InjectionHelper().also { _injectionHelper = it }

    fun testSettings(): TestSettings = _testSettings ?: TestSettings(context()).also { _testSettings = it }

    /**
     * Forwards to the locator instance. Because it is open, a subclass can supply the reporter
     * that the executor, secretsInitialiser, crashController, the schedulers and
     * remoteConfigHandler all receive; errorReporter returns it too.
     */
    open fun crashReporter(): CrashReporter = instance.crashReporter()

    // Config and storage
    @JvmField var _dataSource: DataSource? = null
    /**
     * Backing fields for the config and storage builders. keyValueStore and configMapper are
     * properties whose synchronized getters fill their fields.
     */
    @JvmField var _keyValueStore: KeyValueStore? = null
    @JvmField var _configOverridesMapper: ConfigJsonMapper? = null
    @JvmField var _configMapper: ConfigMapper? = null
    @JvmField var _configRepository: ConfigRepositoryImpl? = null
    @JvmField var _scheduleConfigJsonMapper: ScheduleConfigJsonMapper? = null
    @JvmField var _dataUsageLimitsMapper: DataUsageLimitsMapper? = null

    /**
     * One DataSource over one TNAT_DB_Helper serves the whole SDK; keyValueStore and taskStorage
     * both read and write through it.
     */
    @Synchronized
    fun dataSource(): DataSource = _dataSource ?: DataSource(TNAT_DB_Helper(context())).also { _dataSource = it }

    /**
     * consentRepository is built over this store, so consent data goes through the same database
     * as everything else.
     */
    val keyValueStore: KeyValueStore
        @Synchronized get() = _keyValueStore ?: KeyValueStoreImpl(dataSource(), KeyValueTable()).also { _keyValueStore = it }

    fun configOverridesMapper(): ConfigJsonMapper =
        _configOverridesMapper ?: ConfigJsonMapper().also { _configOverridesMapper = it }

    /**
     * Joins the overrides mapper with a task-config mapper. The task-config mapper's delay mapper
     * gets a cross-task delay mapper and the crash reporter, and its JobSpecCodec receives this
     * locator. Only the outer ConfigMapper is kept; the inner mappers are made once, together with
     * it.
     */
    val configMapper: ConfigMapper
        @Synchronized get() = _configMapper ?: ConfigMapper(
            configOverridesMapper(),
            TaskConfigMapper(DelayConfigMapper(CrossTaskDelayMapper(), crashReporter()), JobSpecCodec(this))
        ).also { _configMapper = it }

    /**
     * ConfigRepositoryImpl is given the whole locator rather than single pieces. The companion's
     * configRepository, settingsStore, partnerConfig and settingsProvider all return this same
     * object.
     */
    @Synchronized
    fun configRepository(): SettingsStore = _configRepository ?: ConfigRepositoryImpl(this).also { _configRepository = it }
    // Triggers and their data sources: each family's source is built once and kept here.
    @JvmField var _appVisibilityRepository: AppVisibilityRepository? = null
    /**
     * No builder in this class assigns these trigger data source fields, so they stay null until
     * set from outside.
     */
    @JvmField var appLifecycleTriggerDataSource: AppLifecycleDataSource? = null
    @JvmField var appBucketTriggerDataSource: AppStandbyDataSource? = null
    @JvmField var networkConnectedTriggerDataSource: NetworkStateDataSource? = null
    @JvmField internal var connectionChangedTriggerDataSource: ConnectionChangedDataSource? = null
    @JvmField internal var cellTriggerDataSource: CellInfoDataSource? = null
    @JvmField internal var cellularConnectedStateTriggerDataSource: CellularConnectionDataSource? = null
    @JvmField var wifiConnectedStateTriggerDataSource: WifiConnectedDataSource? = null
    @JvmField var wifiOnOffTriggerDataSource: WifiDataSource? = null
    @JvmField var powerConnectedStateTriggerDataSource: PowerConnectedDataSource? = null
    @JvmField var deviceBootTriggerDataSource: DeviceBootDataSource? = null
    @JvmField var deviceShutdownTriggerDataSource: DeviceShutdownDataSource? = null
    @JvmField var batteryStateTriggerDataSource: BatteryDataSource? = null
    @JvmField var audioStateTriggerDataSource: AudioStateDataSource? = null
    @JvmField var locationHasImprovedDataSource: LocationHasImprovedDataSource? = null
    @JvmField var locationExpiredDataSource: LocationExpiredDataSource? = null
    @JvmField var locationSettingsUpdatedDataSource: LocationSettingsDataSource? = null
    @JvmField var wifiScanTriggerDataSource: DeviceBootDataSource? = null
    @JvmField var _networkGenerationDataSource: NetworkGenerationDataSource? = null
    @JvmField var _networkTracker: NetworkTracker? = null
    @JvmField var _networkEventStabiliser: NetworkEventStabiliser? = null
    @JvmField var _deviceConnectionRepository: DeviceConnectionRepository? = null
    @JvmField var _telephonyProvider: TelephonyManagerProvider? = null
    @JvmField var _screenStateDataSource: ScreenStateDataSource? = null
    @JvmField var _callStateDataSource: CallStateDataSource? = null
    @JvmField var _triggerFactory: TriggerFactory? = null
    @JvmField var _broadcastReceiverManager: BroadcastReceiverManager? = null
    @JvmField var _receiverTypeMapper: ReceiverTypeMapper? = null
    @JvmField var _triggerDispatcher: TriggerDispatcher? = null
    @JvmField var _locationProvider: LocationProvider? = null

    /**
     * Makes a new SystemStatus on every call instead of keeping one; systemStatusRepository does
     * the same through this method.
     */
    fun appStandbyProvider(): SystemStatus = SystemStatus(context())

    /**
     * One tracker is shared. deviceConnectionRepository, networkGenerationDataSource and
     * taskStatsRepository all receive it, and networkRepository and networkStatus return it.
     */
    @Synchronized
    fun networkTracker(): NetworkTracker =
        _networkTracker ?: NetworkStateTracker(context()).also { _networkTracker = it }

    @Synchronized
    fun networkEventStabiliser(): NetworkEventStabiliser =
        _networkEventStabiliser ?: NetworkEventStabiliser().also { _networkEventStabiliser = it }

    /**
     * Returns the shared executor, not a separate thread for network events.
     */
    fun networkEventListener(): Executor = executor()

    @Synchronized
    fun deviceConnectionRepository(): DeviceConnectionRepository = _deviceConnectionRepository
        ?: DeviceConnectionRepository(context(), networkTracker()).also { _deviceConnectionRepository = it }

    /**
     * Runs on the shared executor. networkGenerationDataSource and callStateDataSource are built
     * on top of it, so calling either one builds this provider, and the executor, first if they do
     * not exist yet.
     */
    @Synchronized
    fun telephonyProvider(): TelephonyManagerProvider =
        _telephonyProvider ?: TelephonyManagerProvider(context(), executor()).also { _telephonyProvider = it }

    @Synchronized
    fun networkGenerationDataSource(): NetworkGenerationDataSource = _networkGenerationDataSource
        ?: NetworkGenerationDataSource(telephonyProvider().cellInfoProvider(), networkTracker())
            .also { _networkGenerationDataSource = it }

    @Synchronized
    fun screenStateDataSource(): ScreenStateDataSource = _screenStateDataSource ?: ScreenStateDataSource(
        deviceSdk(), context().getSystemService(Context.POWER_SERVICE) as PowerManager
    ).also { _screenStateDataSource = it }

    /**
     * Receives the config repository together with the telephony provider, so this call can also
     * build ConfigRepositoryImpl.
     */
    @Synchronized
    fun callStateDataSource(): CallStateDataSource = _callStateDataSource
        ?: CallStateDataSource(telephonyProvider(), configRepository()).also { _callStateDataSource = it }

    @Synchronized
    fun triggerDispatcher(): TriggerDispatcher =
        _triggerDispatcher ?: TriggerDispatcher().also { _triggerDispatcher = it }

    /**
     * Declared as LocationProvider but built as a LocationManagerProvider over the context;
     * locationRepository returns the same object.
     */
    @Synchronized
    fun locationProvider(): LocationProvider =
        _locationProvider ?: LocationManagerProvider(context()).also { _locationProvider = it }

    /**
     * Looked up from the system on each call, not kept; powerManager, wifiManager and
     * alarmScheduler below work the same way.
     */
    fun audioManager(): AudioManager = context().getSystemService(Context.AUDIO_SERVICE) as AudioManager

    @Synchronized
    fun triggerFactory(): TriggerFactory = _triggerFactory ?: TriggerFactory(this).also { _triggerFactory = it }

    /**
     * Shares _receiverTypeMapper with taskStorage: whichever of the two is built first makes
     * ReceiverTypeMapper(2), and the other reuses it. The receiver factory gets this locator, and
     * the manager starts from an empty list.
     */
    @Synchronized
    fun broadcastReceiverManager(): BroadcastReceiverManager = _broadcastReceiverManager ?: BroadcastReceiverManager(
        application(), BroadcastReceiverFactory(this), BroadcastReceiverRepository(),
        _receiverTypeMapper ?: ReceiverTypeMapper(2).also { _receiverTypeMapper = it }, emptyList(),
    ).also { _broadcastReceiverManager = it }

    // SDK entry, commands and the task scheduler
    @JvmField var _crashCatcher: CrashCatcher? = null
    /**
     * Backing fields for the command, scheduler and config builders below.
     */
    @JvmField var _applicationLifecycleListener: ApplicationLifecycleListener? = null
    @JvmField var _crashController: CrashController? = null
    @JvmField var _taskBundleProvider: TaskBundleProvider? = null
    @JvmField var _consentRepository: ConsentRepositoryImpl? = null
    @JvmField var _featureToggler: FeatureToggler? = null
    @JvmField var _connectionReporter: ConnectionReporter? = null
    @JvmField var _taskFactory: TaskFactory? = null
    @JvmField var _taskItemConfigMapper: TaskItemConfigMapper? = null
    @JvmField var _taskStorage: TaskStorage? = null
    @JvmField var _taskStatsFactory: TaskStatsFactory? = null
    @JvmField var _triggerRegistry: TriggerRegistry? = null
    @JvmField var _triggerMonitor: TriggerMonitor? = null
    @JvmField var _triggerEvaluator: TriggerEvaluator? = null
    @JvmField var _triggerManager: TriggerManager? = null
    @JvmField var _taskScheduler: TaskScheduler? = null
    @JvmField var _remoteConfigHandler: RemoteConfigHandler? = null

    @Synchronized
    fun taskBundleProvider(): TaskBundleProvider =
        _taskBundleProvider ?: TaskBundleProvider(deviceSdk()).also { _taskBundleProvider = it }

    /**
     * Asking for the crash controller also builds the task bundle provider and the DeviceSdk
     * behind it.
     */
    @Synchronized
    fun crashController(): CrashController =
        _crashController ?: CrashController(context(), taskBundleProvider(), crashReporter()).also { _crashController = it }

    /** The SDK's kill switch: the stored `sdk_enabled` flag. */
    fun clientCoreSdkFeatureKillSwitch(): KillSwitch = KillSwitch { configRepository().isSdkEnabled }

    /** The SDK's run-time state: enabled by the kill switch; its features on once a config is applied. */
    fun runtimeConfig(): RuntimeConfig = RuntimeConfig(configRepository())

    /**
     * Stored through keyValueStore, so consent data is kept in the SDK database's key-value table.
     */
    @Synchronized
    fun consentRepository(): ConsentRepositoryImpl =
        _consentRepository ?: ConsentRepositoryImpl(keyValueStore).also { _consentRepository = it }

    @Synchronized
    fun connectionReporter(): ConnectionReporter =
        _connectionReporter ?: ConnectionReporter(deviceConnectionRepository()).also { _connectionReporter = it }

    fun errorReporter(): CrashReporter = crashReporter()

    /**
     * A property with a synchronized getter; TaskFactory is given the whole locator.
     */
    val taskFactory: TaskFactory
        @Synchronized get() = _taskFactory ?: TaskFactory(this).also { _taskFactory = it }

    /**
     * Makes a new JobFactory on every call; each one receives this locator.
     */
    fun jobFactory(): job.JobFactory = job.JobFactory(this)

    @Synchronized
    fun taskItemConfigMapper(): TaskItemConfigMapper =
        _taskItemConfigMapper ?: TaskItemConfigMapper(this).also { _taskItemConfigMapper = it }

    fun taskConfigMapper(): TaskItemConfigMapper = taskItemConfigMapper()

    /**
     * One store over the shared DataSource, with two TaskTable views, one for currently running
     * tasks and one for scheduled tasks, plus a JobResultTable. jobResultsRepository,
     * databaseRepository and jobsRepository all return this object.
     */
    @Synchronized
    fun taskStorage(): TaskStorage = _taskStorage ?: TaskStorage(
        dataSource(), _receiverTypeMapper ?: ReceiverTypeMapper(2).also { _receiverTypeMapper = it }, JobResultMapper(),
        TaskTable(DatabaseTable.currently_running_tasks), TaskTable(DatabaseTable.scheduled_tasks), JobResultTable()
    ).also { _taskStorage = it }

    fun jobResultsRepository(): TaskStorage = taskStorage()

    /**
     * Brings together the stats reader, the time source, the device SDK, the shared network
     * tracker and the config repository; taskStatsStore returns the same object.
     */
    @Synchronized
    fun taskStatsRepository(): TaskStatsFactory = _taskStatsFactory ?: TaskStatsFactory(
        StatsReader(), dateTimeRepository(), deviceSdk(), networkTracker(), configRepository()
    ).also { _taskStatsFactory = it }

    fun networkRepository(): NetworkTracker = networkTracker()

    fun systemStatusRepository(): SystemStatus = appStandbyProvider()

    /**
     * These properties hold no state of their own. Each read calls its builder, so it returns the
     * same kept object as the function does.
     */
    val timeProvider: DateTimeRepository get() = dateTimeRepository()
    val settingsStore: SettingsStore get() = configRepository()
    val connectionMonitor: TriggerDispatcher get() = triggerDispatcher()
    val broadcastReceiverManager: BroadcastReceiverManager get() = broadcastReceiverManager()

    fun triggerMonitor(): TriggerMonitor = synchronized(this) {
        _triggerMonitor ?: TriggerMonitor().also { _triggerMonitor = it }
    }

    /**
     * Receives ::taskScheduler rather than a scheduler. Building the evaluator therefore does not
     * build the scheduler, its alarm services or the trigger manager; they are built only if the
     * evaluator calls the reference.
     */
    @Synchronized
    fun triggerEvaluator(): TriggerEvaluator =
        _triggerEvaluator ?: TriggerEvaluator(::taskScheduler).also { _triggerEvaluator = it }

    val triggerEvaluator: TriggerEvaluator get() = triggerEvaluator()

    @Synchronized
    fun triggerManager(): TriggerManager = _triggerManager ?: TriggerManager(this, 0).also { _triggerManager = it }

    /**
     * Wires up the task scheduler. Its execution manager holds a task executor on the shared pool,
     * an alarm scheduler and a repeating alarm scheduler. It also holds a JobScheduler-based
     * scheduler when deviceSdk reports JobScheduler support, and null otherwise. The scheduler
     * itself also gets a new TaskRepository and the shared trigger manager.
     */
    @Synchronized
    fun taskScheduler(): TaskScheduler = _taskScheduler ?: run {
        val app = application()
        // One AlarmManager is used by both alarm-based schedulers.
        val alarmManager = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // One mapper instance is shared by the alarm scheduler, the repeating alarm scheduler and
        // the JobScheduler-based scheduler.
        val mapper = AlarmManagerJobDataMapper()
        TaskScheduler(
            this,
            ExecutionManager(
                TaskExecutor(executor(), dateTimeRepository()),
                AlarmTaskScheduler(app, deviceSdk(), alarmManager, mapper, CommandBundleCreator(), crashReporter()),
                RepeatingAlarmScheduler(app, alarmManager, mapper, deviceSdk()),
                if (deviceSdk().supportsJobScheduler()) JobSchedulerTaskScheduler(
                    app, deviceSdk(), app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler, mapper, crashReporter()
                ) else null,
                deviceSdk(),
            ),
            TaskRepository(),
            triggerManager(),
        )
    }.also { _taskScheduler = it }

    fun taskManager(): TaskScheduler = taskScheduler()

    /**
     * Built anew on each call and not kept, with a new TriggerChecker each time. Reading
     * taskScheduler().taskRepository builds the whole scheduler if it does not exist yet.
     */
    fun taskEligibilityChecker(): TaskEligibilityChecker = TaskEligibilityChecker(
        configRepository(), checker.TriggerChecker(), triggerFactory(), taskScheduler().taskRepository, dateTimeRepository()
    )

    /**
     * Depends on most of the graph: the config mapper and repository, the scheduler, the trigger
     * manager, the time source, the crash reporter, the task-item mapper and the feature toggler.
     * Its first call can therefore build all of them.
     */
    @Synchronized
    fun remoteConfigHandler(): RemoteConfigHandler = _remoteConfigHandler ?: RemoteConfigHandler(
        configMapper, configRepository(), taskScheduler(), triggerManager(), dateTimeRepository(), crashReporter(),
        taskItemConfigMapper(), featureToggler()
    ).also { _remoteConfigHandler = it }

    @Synchronized
    fun featureToggler(): FeatureToggler =
        _featureToggler ?: FeatureToggler(deviceConnectionRepository()).also { _featureToggler = it }
    // Device and telephony (TelephonyInfoFactory)
    @JvmField var _appInfo: AppInfo? = null
    /**
     * Kept but not locked; sdkIdentity returns the same object.
     */
    fun appInfo(): AppInfo = _appInfo ?: AppInfo(application(), deviceSdk()).also { _appInfo = it }
    /**
     * Makes a new resolver factory on each call; cellStatus goes through this method, so it does
     * the same.
     */
    fun cellInfoResolverFactory() = cellinfo.CellInfoResolver.Factory(crashReporter(), configRepository(), deviceSdk(), dateTimeRepository())
    fun cellInfoCaches(): List<cellinfo.CellInfoCache> = telephonyProvider().cellInfoCaches

    // The job factory (JobFactory): the pieces it asks for, and what it builds once and keeps here
    fun appVersionCode(): Int = application().packageManager.getPackageInfo(application().packageName, 0).versionCode
    /**
     * From here on, only networkDetector, mappingUtils, schedulerInfoRepository and videoFetcher
     * keep what they build. The other methods either return objects kept by earlier builders, look
     * up a system service, or build a new object on each call, as checkerFactory, deviceInfo,
     * httpClient, serviceWrapper and the permission checkers do.
     */
    fun cellStatus(): cellinfo.CellInfoResolver.Factory = cellInfoResolverFactory()
    fun checkerFactory() = installation.InstallationInfoRepository(application().packageManager, application().packageName)
    fun dataUsageRepository() = app.usage.DataUsageReader()
    fun databaseRepository(): TaskStorage = taskStorage()
    fun jobsRepository(): TaskStorage = taskStorage()
    fun deviceInfo() = hardware.StorageInfo(context())
    fun systemInfo() = memory.RamInfo(context().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
    fun deviceStateRepository(): app.speedtest.throughput.ConnectionRepository = networkDetector()
    fun networkDetector(): app.speedtest.throughput.ConnectionRepository = _connectionRepository
        ?: app.speedtest.throughput.ConnectionRepository(context()).also { _connectionRepository = it }
    fun fragmentHelper(): InjectionHelper = injectionHelper()
    fun hostDetector() = events.EventRecorderFactory()
    fun httpClient() = http.ApiHttpClientImpl(networking.NetworkManager())
    fun locationRepository(): LocationProvider = locationProvider()
    fun mappingUtils() = _mappingUtils ?: config.DataUsageLimitsMapper().also { _mappingUtils = it }
    fun networkStatus(): NetworkTracker = networkTracker()
    fun partnerConfig(): SettingsStore = configRepository()
    fun permissionGrantChecker() = permissions.CommonPermissions(context())
    fun permissionsRepository() = checker.PermissionChecker(context())
    fun phoneStateMonitor(): TelephonyManagerProvider = telephonyProvider()
    /**
     * A one-element list holding telephonyInfo() from a new TelephonyInfoFactory.
     */
    fun phoneStateRepositories(): List<telephony.CellInfoProvider> = listOf(serviceWrapper().telephonyInfo())
    fun phoneStateInfoFactory() = phonestate.PhoneStateInfoFactory(telephonyStatus(), configRepository(), deviceSdk(), cellStatus())
    fun powerManager(): PowerManager = context().getSystemService(Context.POWER_SERVICE) as PowerManager
    /**
     * Returns a function, not a list, so each call of that function lists the network interfaces
     * again. A null from getNetworkInterfaces gives an empty list. Interfaces that are down or
     * loopback are skipped, and every address of the rest, IPv4 or IPv6, is returned.
     */
    fun publicIpProvider(): () -> List<java.net.InetAddress> = {
        java.net.NetworkInterface.getNetworkInterfaces()?.toList().orEmpty().filter { it.isUp && !it.isLoopback }
            .flatMap { it.inetAddresses.toList() }
    }
    /**
     * Kept, so the in-memory job data lasts as long as this locator does; a new repository would
     * start out empty.
     */
    fun schedulerInfoRepository() = _schedulerInfoRepository ?: data.SchedulerInfoRepository().also { _schedulerInfoRepository = it }
    fun sdkConfigProvider(): SecureInfoRepository = secureInfoRepository()
    fun uploadEndpointProvider(): SecureInfoRepository = secureInfoRepository()
    fun sdkIdentity(): AppInfo = appInfo()
    fun serviceStateDetectorFactory() = app.speedtest.throughput.ServiceStateDetector()
    fun serviceWrapper() = telephony.TelephonyInfoFactory(this)
    fun settingsProvider(): SettingsStore = configRepository()
    fun taskStatsStore(): TaskStatsFactory = taskStatsRepository()
    fun telephonyStatus(): TelephonyManagerProvider = telephonyProvider()
    /**
     * Kept in videoResourceFetcher. It uses youTubeUrlResourceFetcher when that field is set;
     * otherwise it makes a new YouTubeUrlResourceFetcher that is not stored back.
     */
    fun videoFetcher(): fetcher.VideoResourceFetcher = videoResourceFetcher
        ?: fetcher.VideoResourceFetcher(youTubeUrlResourceFetcher ?: youtube.YouTubeUrlResourceFetcher(), settingsProvider())
            .also { videoResourceFetcher = it }
    fun wifiManager() = context().getSystemService(Context.WIFI_SERVICE) as android.net.wifi.WifiManager
    fun wifiStatus() = wifiManager()
    fun alarmScheduler() = context().getSystemService(Context.ALARM_SERVICE) as AlarmManager
    fun dailyAdapter() = StatsReader()
    fun reflectionMapper() = core.ResultConverter()
    /**
     * Read from the scheduler, so the first call builds the scheduler. It is the same
     * TaskRepository that taskEligibilityChecker uses.
     */
    fun taskRepository(): TaskRepository = taskScheduler().taskRepository

    /**
     * Backing fields for networkDetector, mappingUtils and schedulerInfoRepository.
     */
    @JvmField var _connectionRepository: app.speedtest.throughput.ConnectionRepository? = null
    @JvmField var _mappingUtils: config.DataUsageLimitsMapper? = null
    @JvmField var _schedulerInfoRepository: data.SchedulerInfoRepository? = null
    /**
     * Of the fields from here to the end, this class reads only videoResourceFetcher and
     * youTubeUrlResourceFetcher, and writes only videoResourceFetcher; the rest stay null until
     * assigned from outside.
     */
    @JvmField var batteryManager: android.os.BatteryManager? = null
    @JvmField var batteryStatus: status.BatteryStatus? = null
    @JvmField var connectionDetailsFetcher: telephony.TelephonyInfoFactory? = null
    @JvmField var connectionSwitcherFactory: job.ConnectionSwitcherFactory? = null
    @JvmField var continuousNetworkDetector: app.speedtest.throughput.ContinuousNetworkDetector? = null
    @JvmField var dataUsageCollector: app.usage.DataUsageTracker? = null
    @JvmField var defaultHttpDataSourceFactoryProvider: media.player.DefaultHttpDataSourceFactoryProvider? = null
    @JvmField var defaultLocale: java.util.Locale? = null
    @JvmField var deviceHardware: DeviceIdentifiers? = null
    @JvmField var deviceInstallationFactory: DeviceInfoProvider? = null
    @JvmField var deviceIpResolver: ConfigMapper? = null
    @JvmField var devicePublicIpRepository: repository.DevicePublicIpRepository? = null
    @JvmField var deviceSettings: ContentProviderInfo? = null
    @JvmField var dhcpStatus: status.DhcpStatus? = null
    @JvmField var euiccInfo: ConfigMapper? = null
    @JvmField var euiccManager: android.telephony.euicc.EuiccManager? = null
    @JvmField var exoPlayerEventListenerFactory: app.events.ExoPlayerEventListenerFactory? = null
    @JvmField var exoPlayerVideoListenerFactory: listeners.PlayerVideoEventListenerFactory? = null
    @JvmField var fiveGExtractorFactory: fiveg.FiveGExtractorFactory? = null
    @JvmField var fiveGFieldDataCollectorFactory: apiclient.FiveGFieldDataCollectorFactory? = null
    @JvmField var hmacHeader: telephony.TelephonyInfoFactory? = null
    @JvmField var ipv4Obfuscator: ipobfuscation.Ipv4Obfuscator? = null
    @JvmField var ipv6Obfuscator: ipobfuscation.Ipv6Obfuscator? = null
    @JvmField var jobIdFactory: app.usage.JobIdFactory? = null
    @JvmField var jobResultsUploader: uploader.JobResultsUploader? = null
    @JvmField var keyguardManager: android.app.KeyguardManager? = null
    @JvmField var languageInfo: common.LanguageInfo? = null
    @JvmField var latencyResultItemMapper: mapper.LatencyResultItemMapper? = null
    @JvmField var liveVideoCheckerFactory: app.device.DeviceInfoCache? = null
    @JvmField var lteReflectionCollectorFactory: listeners.PlayerVideoEventListenerFactory? = null
    @JvmField var networkResource: networking.NetworkManager? = null
    @JvmField var reflector: core.ResultConverter? = null
    @JvmField var remoteUrlResponseMapper: app.streams.StreamUtils? = null
    @JvmField var screenInfo: hardware.ScreenInfo? = null
    @JvmField var screenStatus: status.ScreenStatus? = null
    @JvmField var sendJobResultDataMapper: uploadmapper.SendJobResultDataMapper? = null
    @JvmField var sentResultsRepository: repository.SentResultsRepository? = null
    @JvmField var speedMeasurementResultMapper: device.SpeedMeasurementResultMapper? = null
    @JvmField var speedTestConfigMapper: speedtest.SpeedTestConfigMapper? = null
    @JvmField var testFactory: app.network.NetworkDependencies? = null
    @JvmField var trafficStatTagger: network.TrafficStatTagger? = null
    @JvmField var ttQoSICMPConfigMapper: app.streams.StreamUtils? = null
    @JvmField var uploadJobDataMapper: uploadmapper.ResultUploadMapper? = null
    @JvmField var uploadProviderFactory: upload.UploadProviderFactory? = null
    @JvmField var urlFormatter: app.support.UnescapingUrlFormatter? = null
    @JvmField var videoResourceGetterFactory: ConfigMapper? = null
    @JvmField var wifiScanInfoRepository: repository.WifiScanInfoRepository? = null
    @JvmField var windowManager: android.view.WindowManager? = null
    @JvmField var genericSpeedResultUploadMapper: app.streams.StreamUtils? = null
    @JvmField var downloadResultUploadMapper: resultmapper.JobResultItemMapper? = null
    @JvmField var uploadSpeedResultUploadMapper: diagnostics.IpHostDetector? = null
    @JvmField var latencyResultUploadMapper: core.LatencyResultUploadMapper? = null
    @JvmField var videoResultUploadMapper: uploadmapper.InfoUploadMapper? = null
    @JvmField var coreResultItemUploadMapper: uploadmapper.ResultUploadMapper? = null
    @JvmField var dailyResultUploadMapper: uploadmapper.TaskResultUploadMapper? = null
    @JvmField var udpResultUploadMapper: config.DataUsageLimitsMapper? = null
    @JvmField var publicIpResultUploadMapper: app.usage.JobIdFactory? = null
    @JvmField var deviceInstallationInfoMapper: uploadmapper.InfoUploadMapper? = null
    @JvmField var reflectionResultUploadMapper: reflection.ReflectionResultUploadMapper? = null
    @JvmField var tracerouteResultUploadMapper: uploadmapper.TaskResultUploadMapper? = null
    @JvmField var throughputDownloadResultUploadMapper: core.ResultConverter? = null
    @JvmField var throughputUploadResultUploadMapper: uploadmapper.ResultUploadMapper? = null
    @JvmField var throughputServerResponseResultUploadMapper: throughputmapper.ThroughputServerResponseResultUploadMapper? = null
    @JvmField var schedulerInfoResultUploadMapper: mapper.SchedulerInfoResultUploadMapper? = null
    @JvmField var flushConnectionInfoJobResultItemUploadMapper: resultmapper.ConnectionInfoResultMapper? = null
    @JvmField var icmpResultUploadMapper: icmp.IcmpResultUploadMapper? = null
    @JvmField var wifiScanJobResultItemUploadMapper: resultmapper.JobResultItemMapper? = null
    @JvmField var configUpdater: fetcher.ConfigUpdater? = null
    @JvmField var networkRegistrationInfoJson: json.NetworkRegistrationInfoJson? = null
    @JvmField var videoResourceFetcher: fetcher.VideoResourceFetcher? = null
    @JvmField var youTubeUrlResourceFetcher: youtube.YouTubeUrlResourceFetcher? = null
    @JvmField var videoTestResultProcessor: videoplayer.VideoTestResultProcessor? = null
    @JvmField var headlessVideoPlayer: videoplayer.HeadlessVideoPlayer? = null
    @JvmField var videoPlayerFactory: app.videoplayer.VideoPlayerFactory? = null
    @JvmField var ipHostDetector: diagnostics.IpHostDetector? = null
    @JvmField var playerVideoEventListenerFactory: listeners.PlayerVideoEventListenerFactory? = null
}
