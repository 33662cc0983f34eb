/*
 * Turns trigger kinds, or raw strings parsed into kinds, into Trigger objects, each wired to a
 * data source held on the ServiceLocator. createTriggers parses each string and hands the kind to
 * createTrigger. Its when picks a concrete trigger class and, for grouped kinds, finds the
 * matching trigger type through createTriggerWithType. Most data sources follow a get-or-create
 * pattern: read a locator field, build the source only while it is null, write it back and return
 * it. Triggers of related kinds therefore share one instance for as long as the locator keeps it.
 * A few sources are instead fetched from a locator method on every call.
 */
package telephony

import app.monitor.AppVisibilityRepository
import app.monitor.AudioStateDataSource
import app.monitor.BatteryDataSource
import app.monitor.CellInfoDataSource
import app.monitor.CellularConnectionDataSource
import app.monitor.DeviceBootDataSource
import app.monitor.DeviceConnectionRepository
import app.monitor.DeviceShutdownDataSource
import app.monitor.LocationExpiredDataSource
import app.monitor.LocationHasImprovedDataSource
import app.monitor.LocationSettingsDataSource
import app.monitor.NetworkChangeDataSource
import app.monitor.NetworkEventDataSource
import app.monitor.PowerConnectedDataSource
import app.monitor.WifiConnectedDataSource
import app.monitor.WifiDataSource
import app.trigger.AppBackgroundTrigger
import app.trigger.AppStandbyBucketTriggerType
import app.trigger.AppForegroundTrigger
import app.trigger.AppLifecycleDataSource
import app.trigger.AppLifecycleTrigger
import app.trigger.AppStandbyDataSource
import app.trigger.AudioStateTrigger
import app.trigger.AudioStateTriggerType
import app.trigger.BatteryStateTrigger
import app.trigger.BatteryStateTriggerType
import app.trigger.CallStateTrigger
import app.trigger.CallStateTriggerType
import app.trigger.CellTypeTrigger
import app.trigger.CellTriggerType
import app.trigger.CellularConnectedTrigger
import app.trigger.CellularConnectedTriggerType
import app.trigger.ConnectionChangedDataSource
import app.trigger.ConnectionChangedTrigger
import app.trigger.ConnectionChangedTriggerType
import app.trigger.ConnectivityTrigger
import app.trigger.NetworkConnectedTriggerType
import app.trigger.DeviceBootTrigger
import app.trigger.DeviceShutdownTrigger
import app.trigger.LocationSettingsTrigger
import app.trigger.LocationSettingsTriggerType
import app.trigger.LocationTrigger
import app.trigger.LocationTriggerType
import app.trigger.NetworkGenerationTrigger
import app.trigger.NetworkGenerationTriggerType
import app.trigger.PowerConnectedTrigger
import app.trigger.PowerConnectedTriggerType
import app.trigger.ScreenStateTrigger
import app.trigger.ScreenStateTriggerType
import app.trigger.TriggerKind
import app.trigger.WifiConnectedTrigger
import app.trigger.WifiConnectedTriggerType
import app.trigger.WifiOnTriggerType
import app.trigger.WifiScanTriggerType
import app.monitor.Trigger
import device.info.ServiceLocator

/**
 * Holds no state of its own: every cached data source lives on serviceLocator, so two factories
 * built with the same locator also share the sources either one creates.
 */
class TriggerFactory(private val serviceLocator: ServiceLocator) {

    /**
     * Gives null for a null kind; every other branch builds a new trigger object on each call,
     * even when its data source is reused. Grouped kinds resolve their type with first, which
     * throws NoSuchElementException when no entry's triggerType equals the kind, and takes the
     * earliest entry if two do.
     */
    fun createTrigger(triggerKind: TriggerKind?): Trigger? {
        // The when has no else branch, so as an expression it must cover every TriggerKind plus
        // null; adding a kind stops compilation until a branch is added here.
        return when (triggerKind) {
            // App Lifecycle
            TriggerKind.APP_LIFECYCLE -> AppLifecycleTrigger(
                getAppLifecycleDataSource()
            )
            // All three app lifecycle kinds draw on the one AppLifecycleDataSource returned by
            // getAppLifecycleDataSource.
            TriggerKind.APP_FOREGROUND -> AppForegroundTrigger(
                getAppLifecycleDataSource()
            )
            // Background, like foreground, gets a new trigger object but the same cached lifecycle
            // source.
            TriggerKind.APP_BACKGROUND -> AppBackgroundTrigger(
                getAppLifecycleDataSource()
            )

            // App Bucket
            TriggerKind.APP_BUCKET_ACTIVE,
            TriggerKind.APP_BUCKET_WORKING_SET,
            TriggerKind.APP_BUCKET_FREQUENT,
            TriggerKind.APP_BUCKET_RARE,
            TriggerKind.APP_BUCKET_RESTRICTED -> createTriggerWithType(
                triggerKind,
                AppStandbyBucketTriggerType.values(),
                AppStandbyBucketTriggerType::triggerType,
            ) { triggerType ->
                // Get the appropriate data source
                val appBucketDataSource = serviceLocator.appBucketTriggerDataSource ?: run {
                    // Built only for the first bucket trigger; the cached source then serves all
                    // five bucket kinds, which differ only by trigger type. Example:
                    // APP_BUCKET_RARE followed by APP_BUCKET_ACTIVE creates one
                    // AppStandbyDataSource and two triggers.
                    val contextualAppBucketDataSource =
                        AppStandbyDataSource(serviceLocator.appStandbyProvider())
                    // Storing the new source before returning it is what makes later calls take
                    // the left side of the elvis instead of building again.
                    serviceLocator.appBucketTriggerDataSource = contextualAppBucketDataSource

                    contextualAppBucketDataSource
                }

                // Build the trigger
                ConnectivityTrigger(appBucketDataSource, triggerType)
            }

            // Network generation
            TriggerKind.TWO_G_CONNECTED,
            TriggerKind.TWO_G_DISCONNECTED,
            TriggerKind.THREE_G_CONNECTED,
            TriggerKind.THREE_G_DISCONNECTED,
            TriggerKind.FOUR_G_CONNECTED,
            TriggerKind.FOUR_G_DISCONNECTED,
            TriggerKind.FIVE_G_CONNECTED,
            TriggerKind.FIVE_G_DISCONNECTED,
            TriggerKind.FIVE_G_AVAILABLE,
            TriggerKind.FIVE_G_MMWAVE_ENABLED,
            TriggerKind.FIVE_G_MMWAVE_DISABLED,
            TriggerKind.FIVE_G_STANDALONE_CONNECTED,
            TriggerKind.FIVE_G_STANDALONE_DISCONNECTED -> createTriggerWithType(
                triggerKind = triggerKind,
                availableTriggerTypes = NetworkGenerationTriggerType.values(),
                triggerTypeToKind = NetworkGenerationTriggerType::triggerType
            ) { triggerType ->
                val dataSource = serviceLocator.networkGenerationDataSource()
                // networkGenerationDataSource() is a locator method, not a field checked here, so
                // the factory does no caching of its own for the thirteen generation kinds.
                NetworkGenerationTrigger(triggerType, dataSource)
            }

            // Data connection
            TriggerKind.NETWORK_CONNECTED,
            TriggerKind.NETWORK_DISCONNECTED -> createTriggerWithType(
                triggerKind,
                NetworkConnectedTriggerType.values(),
                NetworkConnectedTriggerType::triggerType,
            ) { triggerType ->
                // Get the appropriate data source
                val networkConnectedTriggerDataSource =
                    serviceLocator.networkConnectedTriggerDataSource ?: run {
                        // The SDK check runs only while the source is first built, and the chosen
                        // class is then cached, so the API level decides once per locator.
                        // Example: on API 23 the first NETWORK_DISCONNECTED builds a
                        // NetworkChangeDataSource, and a later NETWORK_CONNECTED reuses it.
                        val contextualNetworkConnectedTriggerDataSource =
                            if (serviceLocator.deviceSdk().isAtLeastApi24()) {
                                // From API 24 up, the source takes the network event listener as
                                // its worker wrapper and no application context.
                                NetworkEventDataSource(
                                    networkTracker = serviceLocator.networkTracker(),
                                    networkEventStabiliser = serviceLocator.networkEventStabiliser(),
                                    networkEventWorkerWrapper = serviceLocator.networkEventListener()
                                )
                            } else {
                                // Below API 24, the network tracker is passed as the state
                                // repository and the context comes from the locator's application.
                                NetworkChangeDataSource(
                                    networkStateRepository = serviceLocator.networkTracker(),
                                    networkEventStabiliser = serviceLocator.networkEventStabiliser(),
                                    appContext = serviceLocator.application().applicationContext
                                )
                            }
                        // Written back so both NETWORK_CONNECTED and NETWORK_DISCONNECTED reuse
                        // the same source, whichever arrives first.
                        serviceLocator.networkConnectedTriggerDataSource =
                            contextualNetworkConnectedTriggerDataSource

                        contextualNetworkConnectedTriggerDataSource
                    }

                // Build the trigger
                ConnectivityTrigger(
                    triggerType,
                    networkConnectedTriggerDataSource
                )
            }
            // CONNECTION_CHANGED is a single kind, yet it still goes through
            // createTriggerWithType, so some ConnectionChangedTriggerType entry must map back to
            // it or first throws.
            TriggerKind.CONNECTION_CHANGED -> createTriggerWithType(
                triggerKind,
                ConnectionChangedTriggerType.values(),
                ConnectionChangedTriggerType::triggerType
            ) { connectionChangedTriggerType ->
                val connectionChangedTriggerDataSource =
                    serviceLocator.connectionChangedTriggerDataSource ?: run {
                        // Combines the device connection repository, the network tracker and the
                        // stabiliser; these locator calls happen only while the field is null.
                        val contextualConnectionChangedTriggerDataSource =
                            ConnectionChangedDataSource(
                                deviceConnectionRepository = serviceLocator.deviceConnectionRepository(),
                                networkStateRepository = serviceLocator.networkTracker(),
                                networkEventStabiliser = serviceLocator.networkEventStabiliser(),
                            )

                        // Caching this makes every later CONNECTION_CHANGED trigger share one
                        // source.
                        serviceLocator.connectionChangedTriggerDataSource =
                            contextualConnectionChangedTriggerDataSource

                        contextualConnectionChangedTriggerDataSource
                    }

                ConnectionChangedTrigger(
                    connectionChangedTriggerType,
                    connectionChangedTriggerDataSource
                )
            }

            // Cell information
            TriggerKind.CDMA_CELL,
            TriggerKind.WCDMA_CELL,
            TriggerKind.GSM_CELL,
            TriggerKind.NR_CELL,
            TriggerKind.LTE_CELL -> createTriggerWithType(
                triggerKind,
                CellTriggerType.values(),
                CellTriggerType::triggerType
            ) { cellTriggerType ->
                // Get the appropriate data source
                val cellTriggerDataSource = serviceLocator.cellTriggerDataSource ?: run {
                    // One CellInfoDataSource feeds all five cell kinds.
                    val contextualCellTriggerDataSource =
                        CellInfoDataSource(serviceLocator.telephonyProvider().cellInfoProvider())
                    // With the source stored, telephonyProvider().cellInfoProvider() is only
                    // reached again if the field is null.
                    serviceLocator.cellTriggerDataSource = contextualCellTriggerDataSource

                    contextualCellTriggerDataSource
                }

                // Build the trigger
                CellTypeTrigger(cellTriggerType, cellTriggerDataSource)
            }


            // Cellular network connectivity
            TriggerKind.CELLULAR_CONNECTED -> CellularConnectedTrigger(
                CellularConnectedTriggerType.CONNECTED,
                getCellularConnectedDataSource()
            )
            // Both cellular kinds share the source from getCellularConnectedDataSource; only the
            // CONNECTED or DISCONNECTED type differs.
            TriggerKind.CELLULAR_DISCONNECTED -> CellularConnectedTrigger(
                CellularConnectedTriggerType.DISCONNECTED,
                getCellularConnectedDataSource()
            )

            // Wifi network connectivity
            TriggerKind.WIFI_CONNECTED -> WifiConnectedTrigger(
                WifiConnectedTriggerType.CONNECTED,
                getWifiConnectedDataSource()
            )
            // Same shared source as WIFI_CONNECTED, paired with the DISCONNECTED type.
            TriggerKind.WIFI_DISCONNECTED -> WifiConnectedTrigger(
                WifiConnectedTriggerType.DISCONNECTED,
                getWifiConnectedDataSource()
            )

            // Wifi on / off
            TriggerKind.WIFI_ON -> BatteryStateTrigger(
                WifiOnTriggerType.ON,
                getWifiOnOffDataSource()
            )
            // Shares the WifiDataSource with WIFI_ON.
            TriggerKind.WIFI_OFF -> BatteryStateTrigger(
                WifiOnTriggerType.OFF,
                getWifiOnOffDataSource()
            )

            // Power connected
            TriggerKind.POWER_CONNECTED ->
                PowerConnectedTrigger(
                    PowerConnectedTriggerType.CONNECTED,
                    serviceLocator.run {
                        // Assigning the elvis result back keeps an existing source untouched and
                        // otherwise stores a new PowerConnectedDataSource built from the
                        // application.
                        powerConnectedStateTriggerDataSource =
                            powerConnectedStateTriggerDataSource ?: PowerConnectedDataSource(
                                application()
                            )
                        // The !! is needed because the locator property is a nullable var the
                        // compiler cannot smart-cast; it was assigned a non-null value on the line
                        // above.
                        powerConnectedStateTriggerDataSource!!
                    }
                )
            // Repeats the same get-or-create block, so whichever power kind comes first creates
            // the source the other reuses.
            TriggerKind.POWER_DISCONNECTED ->
                PowerConnectedTrigger(
                    PowerConnectedTriggerType.DISCONNECTED,
                    serviceLocator.run {
                        powerConnectedStateTriggerDataSource =
                            powerConnectedStateTriggerDataSource ?: PowerConnectedDataSource(
                                application()
                            )
                        powerConnectedStateTriggerDataSource!!
                    }
                )

            // Device boot
            TriggerKind.DEVICE_BOOT ->
                DeviceBootTrigger(
                    serviceLocator.run {
                        // The boot source has its own locator field, separate from
                        // wifiScanTriggerDataSource, even though both hold a DeviceBootDataSource.
                        deviceBootTriggerDataSource = deviceBootTriggerDataSource ?: DeviceBootDataSource(0)
                        deviceBootTriggerDataSource!!
                    }
                )
            TriggerKind.DEVICE_SHUTDOWN ->
                DeviceShutdownTrigger(
                    serviceLocator.run {
                        // Built with no arguments on first use and kept on the locator for later
                        // DEVICE_SHUTDOWN triggers.
                        deviceShutdownTriggerDataSource = deviceShutdownTriggerDataSource ?: DeviceShutdownDataSource()
                        deviceShutdownTriggerDataSource!!
                    }
                )

            // Battery state
            TriggerKind.BATTERY_LOW ->
                BatteryStateTrigger(
                    BatteryStateTriggerType.LOW,
                    serviceLocator.run {
                        // Created from the application on the first battery trigger; the elvis
                        // leaves an existing source in place.
                        batteryStateTriggerDataSource =
                            batteryStateTriggerDataSource ?: BatteryDataSource(application())
                        batteryStateTriggerDataSource!!
                    }
                )
            // BATTERY_LOW and BATTERY_OK share one BatteryDataSource.
            TriggerKind.BATTERY_OK ->
                BatteryStateTrigger(
                    BatteryStateTriggerType.OK,
                    serviceLocator.run {
                        // Same block as BATTERY_LOW, so the order in which the two kinds arrive
                        // does not change which source they get.
                        batteryStateTriggerDataSource =
                            batteryStateTriggerDataSource ?: BatteryDataSource(application())
                        batteryStateTriggerDataSource!!
                    }
                )

            // Screen on / off
            TriggerKind.SCREEN_ON -> ScreenStateTrigger(
                ScreenStateTriggerType.SCREEN_ON,
                serviceLocator.screenStateDataSource()
            )
            // screenStateDataSource() is called again for each trigger, so any sharing depends on the
            // locator.
            TriggerKind.SCREEN_OFF -> ScreenStateTrigger(
                ScreenStateTriggerType.SCREEN_OFF,
                serviceLocator.screenStateDataSource()
            )

            // Phone call state
            TriggerKind.ON_CALL -> CallStateTrigger(
                CallStateTriggerType.ON_CALL,
                serviceLocator.callStateDataSource()
            )
            // Like the screen kinds, both call kinds ask callStateDataSource() afresh for each
            // trigger rather than caching through a factory-managed field.
            TriggerKind.NOT_ON_CALL -> CallStateTrigger(
                CallStateTriggerType.NOT_ON_CALL,
                serviceLocator.callStateDataSource()
            )

            // The six audio kinds resolve their type through AudioStateTriggerType and then share
            // one AudioStateDataSource.
            TriggerKind.AUDIO_ON_CALL,
            TriggerKind.AUDIO_NOT_ON_CALL,
            TriggerKind.AUDIO_ON_TELEPHONY_CALL,
            TriggerKind.AUDIO_NOT_ON_TELEPHONY_CALL,
            TriggerKind.AUDIO_ON_VOIP_CALL,
            TriggerKind.AUDIO_NOT_ON_VOIP_CALL -> createTriggerWithType(
                triggerKind,
                AudioStateTriggerType.values(),
                AudioStateTriggerType::triggerType,
            ) { triggerType ->
                // Get the appropriate data source
                val audioStateDataSource = serviceLocator.audioStateTriggerDataSource ?: run {
                    // Takes the audio manager, the SDK helper and an executor from the locator;
                    // these are read only when the source is first built.
                    val contextualAudioStateDataSource = AudioStateDataSource(
                        serviceLocator.audioManager(),
                        serviceLocator.deviceSdk(),
                        serviceLocator.executor()
                    )
                    serviceLocator.audioStateTriggerDataSource = contextualAudioStateDataSource

                    contextualAudioStateDataSource
                }

                // Build the trigger
                AudioStateTrigger(triggerType, audioStateDataSource)
            }


            // Location improved
            TriggerKind.LOCATION_HAS_IMPROVED -> LocationTrigger(
                LocationTriggerType.LOCATION_HAS_IMPROVED,
                serviceLocator.run {
                    // The improved and expired sources live in separate fields, so each kind
                    // builds its own instance, both from triggerDispatcher() and
                    // locationProvider().
                    locationHasImprovedDataSource = locationHasImprovedDataSource
                        ?: LocationHasImprovedDataSource(
                            triggerDispatcher(),
                            locationProvider()
                        )
                    locationHasImprovedDataSource!!
                }
            )

            // Location expired
            TriggerKind.LOCATION_EXPIRED -> LocationTrigger(
                LocationTriggerType.LOCATION_EXPIRED,
                serviceLocator.run {
                    // Later LOCATION_EXPIRED triggers reuse this source; it is never shared with
                    // LOCATION_HAS_IMPROVED.
                    locationExpiredDataSource = locationExpiredDataSource ?: LocationExpiredDataSource(
                        triggerDispatcher(),
                        locationProvider()
                    )
                    locationExpiredDataSource!!
                }
            )

            // Location enabled
            TriggerKind.LOCATION_ENABLED_MANDATORY -> createLocationSettingsTrigger(
                LocationSettingsTriggerType.LOCATION_ENABLED_MANDATORY
            )
            // All four location settings kinds go through createLocationSettingsTrigger, so they
            // share one LocationSettingsDataSource.
            TriggerKind.LOCATION_ENABLED_OPTIONAL -> createLocationSettingsTrigger(
                LocationSettingsTriggerType.LOCATION_ENABLED_OPTIONAL
            )

            // Location disabled
            TriggerKind.LOCATION_DISABLED_MANDATORY -> createLocationSettingsTrigger(
                LocationSettingsTriggerType.LOCATION_DISABLED_MANDATORY
            )
            TriggerKind.LOCATION_DISABLED_OPTIONAL -> createLocationSettingsTrigger(
                LocationSettingsTriggerType.LOCATION_DISABLED_OPTIONAL
            )

            // Wifi scanning
            TriggerKind.WIFI_SCAN ->
                CallStateTrigger(
                    WifiScanTriggerType.WIFI_SCAN_AVAILABLE,
                    serviceLocator.run {
                        // Same data source class as device boot, built in its other mode
                        wifiScanTriggerDataSource = wifiScanTriggerDataSource ?: DeviceBootDataSource(1)
                        // The !! is needed for the same reason as in the other run blocks: the
                        // field is a nullable var, non-null right after the assignment.
                        wifiScanTriggerDataSource!!
                    }
                )

            // A null kind produces no trigger, and createTriggers relies on this to drop such
            // values.
            null -> null
        }
    }

    /**
     * Keeps input order and skips any value whose createTrigger result is null. Duplicates are
     * kept: two strings that parse to BATTERY_LOW give two triggers sharing one BatteryDataSource.
     * An empty list returns an empty list, and an exception from createTrigger ends the whole
     * call.
     */
    fun createTriggers(rawTriggerValues: List<String>): ArrayList<Trigger> {
        val triggers = arrayListOf<Trigger>()

        for (triggerValue in rawTriggerValues) {
            val parsedTriggerKind = TriggerKind.parse(triggerValue)
            val trigger = createTrigger(parsedTriggerKind)

            // The let on the nullable result adds only non-null triggers.
            trigger?.let {
                triggers.add(it)
            }
        }

        return triggers
    }

    /**
     * Shared by WIFI_CONNECTED and WIFI_DISCONNECTED; the network tracker and stabiliser are
     * fetched only while the locator field is null.
     */
    private fun getWifiConnectedDataSource(): WifiConnectedDataSource {
        // Get the appropriate data source
        return serviceLocator.wifiConnectedStateTriggerDataSource
            ?: run {
                val contextualWifiConnectedTriggerDataSource = WifiConnectedDataSource(
                    networkTracker = serviceLocator.networkTracker(),
                    networkEventStabiliser = serviceLocator.networkEventStabiliser()
                )
                serviceLocator.wifiConnectedStateTriggerDataSource =
                    contextualWifiConnectedTriggerDataSource

                contextualWifiConnectedTriggerDataSource
            }
    }

    /**
     * Two nested get-or-create steps: the visibility repository is reused if the locator already
     * holds one, even while the lifecycle source is still missing, so a repository set elsewhere
     * becomes the one this source wraps.
     */
    private fun getAppLifecycleDataSource(): AppLifecycleDataSource {
        // Get the appropriate data source
        return serviceLocator.appLifecycleTriggerDataSource ?: run {
            val contextualAppLifecycleTriggerDataSource = run {
                val internalAppVisibilityRepository =
                    serviceLocator._appVisibilityRepository ?: run {
                        // A new repository is stored on the locator before use, so later callers
                        // of that field see this same instance.
                        val contextualAppVisibilityRepository = AppVisibilityRepository()
                        serviceLocator._appVisibilityRepository = contextualAppVisibilityRepository

                        contextualAppVisibilityRepository
                    }

                AppLifecycleDataSource(internalAppVisibilityRepository)
            }

            // Only the outer source is stored here; the inner step has already stored the
            // repository.
            serviceLocator.appLifecycleTriggerDataSource = contextualAppLifecycleTriggerDataSource

            contextualAppLifecycleTriggerDataSource
        }
    }

    /**
     * Both wifi on/off kinds use this source, so the wifi manager is read from the locator only
     * when it is first built.
     */
    private fun getWifiOnOffDataSource(): WifiDataSource {
        return serviceLocator.wifiOnOffTriggerDataSource ?: run {
            val contextualWifiOnOffTriggerDataSource = WifiDataSource(
                networkTracker = serviceLocator.networkTracker(),
                networkEventStabiliser = serviceLocator.networkEventStabiliser(),
                wifiManager = serviceLocator.wifiManager()
            )
            serviceLocator.wifiOnOffTriggerDataSource = contextualWifiOnOffTriggerDataSource

            contextualWifiOnOffTriggerDataSource
        }
    }

    /**
     * The network tracker is passed as the state repository, and the result is stored for both
     * cellular kinds.
     */
    private fun getCellularConnectedDataSource(): CellularConnectionDataSource {
        return serviceLocator.cellularConnectedStateTriggerDataSource ?: run {
            val contextualCellularConnectedTriggerDataSource = CellularConnectionDataSource(
                networkStateRepository = serviceLocator.networkTracker(),
                networkEventStabiliser = serviceLocator.networkEventStabiliser()
            )
            serviceLocator.cellularConnectedStateTriggerDataSource =
                contextualCellularConnectedTriggerDataSource

            contextualCellularConnectedTriggerDataSource
        }
    }

    /**
     * The device connection repository is fetched only when the source has to be built.
     */
    private fun createLocationSettingsTrigger(type: LocationSettingsTriggerType): LocationSettingsTrigger {
        // One source serves all four settings types; each call still returns a new
        // LocationSettingsTrigger carrying its own type.
        val dataSource = serviceLocator.run {
            locationSettingsUpdatedDataSource =
                locationSettingsUpdatedDataSource ?: LocationSettingsDataSource(deviceConnectionRepository())
            locationSettingsUpdatedDataSource!!
        }
        return LocationSettingsTrigger(type, dataSource)
    }

    /**
     * Clever use of generics here for type safe trigger creation
     *
     * @param triggerKind: The property to check
     * @param availableTriggerTypes: The types that exist
     * @param triggerTypeToKind: Returns the property that we compare [triggerKind] to. There has to
     * be a one - one correspondence between each [TriggerKind] type and a [availableTriggerTypes].
     * This is how we know what concrete [TriggerType] to return
     * @param triggerCreator: When trigger kind and [triggerTypeToKind] match, how do we create the
     * concrete [Trigger]?
     */
    private inline fun <T, K : TriggerKind> createTriggerWithType(
        triggerKind: K,
        availableTriggerTypes: Array<T>,
        triggerTypeToKind: T.() -> K,
        triggerCreator: (triggerType: T) -> Trigger?,
    ): Trigger? {
        // Get the type to create
        val triggerType = availableTriggerTypes.first { triggerType ->
            triggerType.triggerTypeToKind() == triggerKind
        }

        // Build the trigger. A null from the creator passes straight through to createTrigger's caller.
        return triggerCreator(triggerType)
    }
}
