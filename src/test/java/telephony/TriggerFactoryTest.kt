/*
 * Exercises the trigger factory against Robolectric shadows of system services. Each test either
 * sets some device state and asks several trigger kinds whether they are met for one task, or
 * registers triggers and records which data sources the monitor's hub reports. Every test builds a
 * fresh service locator whose executor runs inline, so background work happens on the calling
 * thread and only main looper posts need idle(). Heard sources are appended in order, so
 * assertions compare whole lists.
 */
package telephony

import android.app.Application
import android.app.usage.UsageStatsManager
import android.location.Location
import android.location.LocationManager
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.BatteryManager
import android.os.Looper
import android.os.PowerManager
import android.telephony.SubscriptionManager
import android.telephony.TelephonyDisplayInfo
import android.telephony.TelephonyManager
import app.tasks.Task
import app.monitor.Trigger
import app.trigger.DataSource
import app.trigger.TriggerKind
import app.trigger.TriggerKind.*
import app.scheduler.ExecutionType
import app.trigger.base.TriggerHub
import app.util.putEnumExtra
import com.raltatia.sdk.data.task.TaskSdkService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.util.concurrent.InlineExecutorService
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.CellInfoLteBuilder
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowTelephonyManager
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder
import testsupport.freshLocator
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TriggerFactoryTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * freshLocator clears what an earlier test's application left behind. InlineExecutorService
     * runs each submitted task at once on the submitting thread.
     */
    private val locator = freshLocator().apply { _executor = InlineExecutorService() }
    private val factory = locator.triggerFactory()
    /**
     * A task with id 1, empty lists and a default schedule exists only as the argument to isMet.
     * Its repositories come from the same locator as the triggers.
     */
    private val task = with(locator) {
        Task(1, "t", "", emptyList(), emptyList(), schedule.Schedule(), emptyList(), taskStorage(), taskStatsRepository(), consentRepository(),
            networkRepository(), dateTimeRepository(), systemStatusRepository(), configRepository(), taskStorage())
    }
    private val heard = ArrayList<DataSource>()
    /**
     * The listener is added straight to the monitor's listeners, so heard collects whatever
     * registered triggers report through the hub.
     */
    init {
        locator.triggerMonitor().listeners.add(TriggerHub.TriggerListener { heard.add(it) })
    }

    /**
     * The !! makes the test throw if the factory returns no trigger for a kind.
     */
    private fun trigger(kind: TriggerKind): Trigger = factory.createTrigger(kind)!!
    /**
     * Results follow the order of the given kinds, so assertions read as parallel lists.
     */
    private fun met(vararg kinds: TriggerKind) = kinds.map { trigger(it).isMet(task) }
    /**
     * Two seconds of main looper time run both posted and delayed work.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /** Registers the triggers as the trigger manager does for a task: receivers, dispatcher and the monitor hub. */
    private fun register(vararg triggers: Trigger) = locator.triggerManager().registerTriggers(triggers.toList())

    /** The SDK process's INITIALISE_TASKS, which starts collection (StartCollectionCommand). */
    private fun startCollection() = Robolectric.buildService(TaskSdkService::class.java, Intent(app, TaskSdkService::class.java)
        .putExtras(Bundle().apply { putEnumExtra("EXECUTION_TYPE", ExecutionType.INITIALISE_TASKS) })).create().startCommand(0, 1)

    @Test
    fun everyKindNameBuildsItsTrigger() {
        // Names are lowercased and an unknown name is appended. The result still equals every kind
        // in declaration order, so lookup ignores case and skips unknown names.
        val names = TriggerKind.values().map { it.name.lowercase() } + "NO_SUCH_TRIGGER"
        val triggers = factory.createTriggers(names)
        assertEquals(TriggerKind.values().toList(), triggers.map { it.getState() })
        // one data source per family
        assertSame(trigger(BATTERY_LOW).source, trigger(BATTERY_OK).source)
        assertSame(trigger(WIFI_CONNECTED).source, trigger(WIFI_DISCONNECTED).source)
    }

    @Test
    fun batteryPowerScreenAndAudio() {
        // The broadcast is sticky so that later reads of the battery state find it. A scale of 100
        // makes the level a percentage.
        fun battery(level: Int, plugged: Int) = app.sendStickyBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
        )
        // 15 counts as low and 16 as ok, so the boundary lies between them; plugged 0 means
        // running on battery.
        battery(15, 0)
        assertEquals(listOf(true, false, false, true), met(BATTERY_LOW, BATTERY_OK, POWER_CONNECTED, POWER_DISCONNECTED))
        battery(16, BatteryManager.BATTERY_PLUGGED_AC)
        assertEquals(listOf(false, true, true, false), met(BATTERY_LOW, BATTERY_OK, POWER_CONNECTED, POWER_DISCONNECTED))

        // A non-interactive PowerManager reads as screen off.
        shadowOf(app.getSystemService(PowerManager::class.java)).setIsInteractive(false)
        assertEquals(listOf(false, true), met(SCREEN_ON, SCREEN_OFF))

        val audio = app.getSystemService(AudioManager::class.java)!!
        // MODE_IN_COMMUNICATION counts as a call and as a VoIP call, but not as a telephony call.
        audio.mode = AudioManager.MODE_IN_COMMUNICATION
        assertEquals(listOf(true, true, false, true), met(AUDIO_ON_CALL, AUDIO_ON_VOIP_CALL, AUDIO_ON_TELEPHONY_CALL, AUDIO_NOT_ON_TELEPHONY_CALL))
        audio.mode = AudioManager.MODE_NORMAL
        assertEquals(listOf(false, true), met(AUDIO_ON_CALL, AUDIO_NOT_ON_CALL))
        // These kinds are met in the state set up here, whatever the audio mode.
        assertEquals(listOf(true, true, true, true), met(DEVICE_BOOT, DEVICE_SHUTDOWN, CONNECTION_CHANGED, WIFI_SCAN))
    }

    @Test
    fun networkStates() {
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // Replaces the shadow's NetworkInfo for one transport type; the arguments mark it
        // available with the given state.
        fun link(type: Int, state: NetworkInfo.State) = connectivity.setNetworkInfo(
            type, ShadowNetworkInfo.newInstance(null, type, 0, true, state)
        )
        link(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED)
        link(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED)
        // Wi-Fi connected with mobile disconnected means the network is connected, Wi-Fi is on and
        // cellular is disconnected.
        assertEquals(
            listOf(true, false, true, false, false, true, true, false),
            met(WIFI_CONNECTED, WIFI_DISCONNECTED, WIFI_ON, WIFI_OFF, CELLULAR_CONNECTED, CELLULAR_DISCONNECTED,
                NETWORK_CONNECTED, NETWORK_DISCONNECTED)
        )
        link(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED)
        // the radio stays on without a link
        assertEquals(listOf(false, true, true, false), met(NETWORK_CONNECTED, NETWORK_DISCONNECTED, WIFI_ON, WIFI_OFF))
    }

    @Test
    fun turningWifiOffIsHeard() {
        val off = trigger(WIFI_OFF)
        register(off)
        app.getSystemService(WifiManager::class.java)!!.isWifiEnabled = false
        // The intent carries no state extra; only the WifiManager shadow was switched off just
        // above.
        app.sendBroadcast(Intent(WifiManager.WIFI_STATE_CHANGED_ACTION))
        // Receiver delivery goes through the main looper, so nothing is heard before idle().
        idle()
        assertEquals(listOf(off.source), heard)
        assertEquals(listOf(false, true), met(WIFI_ON, WIFI_OFF))
    }

    @Test
    fun radioStatesComeFromTheCellInfoCacheThatCollectionStarts() {
        // Phone state and fine location are granted before collection starts.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.ACCESS_FINE_LOCATION)
        val cells = trigger(LTE_CELL)
        register(cells)
        // Collection starts after the LTE cell trigger is registered and before any telephony
        // state is set.
        startCollection()
        val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))
        fun display(type: Int, override: Int) =
            telephony.setTelephonyDisplayInfo(ShadowTelephonyManager.createTelephonyDisplayInfo(type, override))
        telephony.setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE)
        // With LTE data and no display override, only 4G connected and 5G disconnected hold.
        assertEquals(listOf(true, false, false, true, false), met(FOUR_G_CONNECTED, FOUR_G_DISCONNECTED, FIVE_G_CONNECTED, FIVE_G_DISCONNECTED, FIVE_G_AVAILABLE))
        // An NR_NSA override on LTE makes 5G available without mmWave.
        display(TelephonyManager.NETWORK_TYPE_LTE, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA)
        assertEquals(listOf(true, false), met(FIVE_G_AVAILABLE, FIVE_G_MMWAVE_ENABLED))
        telephony.setDataNetworkType(TelephonyManager.NETWORK_TYPE_NR)
        // NR data with the NR_ADVANCED override counts as mmWave enabled.
        display(TelephonyManager.NETWORK_TYPE_NR, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED)
        assertEquals(listOf(true, true, false), met(FIVE_G_CONNECTED, FIVE_G_MMWAVE_ENABLED, FIVE_G_MMWAVE_DISABLED))
        // Cleared so that only the source reported by the cell info update remains.
        heard.clear()
        telephony.setAllCellInfo(listOf(CellInfoLteBuilder.newBuilder().build()))
        // There is no idle() here: the cell info update reaches the hub without running the
        // looper.
        assertEquals(listOf(cells.source), heard)
        assertEquals(listOf(true, false), met(LTE_CELL, GSM_CELL))

        // a SIM that comes later gets its own cache
        val sim = Shadow.newInstanceOf(TelephonyManager::class.java)
        // The SIM's manager is tied to subscription id 5, and that id is then made active in slot
        // 0.
        telephony.setTelephonyManagerForSubscriptionId(5, sim)
        shadowOf(app.getSystemService(SubscriptionManager::class.java))
            .setActiveSubscriptionInfos(SubscriptionInfoBuilder.newBuilder().setId(5).setSimSlotIndex(0).buildSubscriptionInfo())
        // After the new subscription appears, the locator's caches hold exactly one manager, the
        // SIM's.
        assertEquals(listOf(sim), locator.cellInfoCaches().map { it.manager })
    }

    @Test
    fun receiverTellsTheHubAndCallStateFollows() {
        val screenOn = trigger(SCREEN_ON)
        register(screenOn)
        // screenOn is unregistered through this manager below, while onCall stays registered.
        val receivers = locator.broadcastReceiverManager()
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        idle()
        assertEquals(listOf(screenOn.source), heard)

        val onCall = trigger(ON_CALL)
        register(onCall)
        // EXTRA_STATE_OFFHOOK puts the device in a call.
        app.sendBroadcast(Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK))
        idle()
        assertEquals(listOf(true, false), met(ON_CALL, NOT_ON_CALL))

        receivers.unregisterTrigger(screenOn)
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        idle()
        // The second ACTION_SCREEN_ON adds nothing, so heard holds only the screen source and the
        // call source.
        assertEquals(listOf(screenOn.source, onCall.source), heard)
    }

    @Test
    fun networkEventsSettleBeforeTheHubHears() {
        val cellular = trigger(CELLULAR_CONNECTED).source
        val changed = trigger(CONNECTION_CHANGED).source
        register(trigger(CELLULAR_CONNECTED), trigger(CONNECTION_CHANGED))
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val callbacks = shadowOf(connectivity).networkCallbacks
        // Three rounds of onLost on every registered callback, without idle, must report nothing
        // yet.
        repeat(3) { callbacks.forEach { it.onLost(connectivity.activeNetwork!!) } }
        assertTrue(heard.isEmpty())
        idle()
        // After idle the burst settles to exactly one report per source, two entries in all.
        assertEquals(setOf(cellular, changed), heard.toSet())
        assertEquals(2, heard.size)
    }

    @Test
    fun appAndLocationStates() {
        // Before any visibility change the app counts as background and no lifecycle event is met.
        assertEquals(listOf(false, true, false), met(APP_FOREGROUND, APP_BACKGROUND, APP_LIFECYCLE))
        val lifecycle = trigger(APP_LIFECYCLE).source
        register(trigger(APP_LIFECYCLE))
        val visibility = locator._appVisibilityRepository!!
        visibility.isVisible = true
        // Sets the flag and calls each listener's onAppVisible by hand while holding the list's
        // monitor.
        synchronized(visibility.listeners) { visibility.listeners.forEach { it.onAppVisible() } }
        assertEquals(listOf(lifecycle), heard)
        assertEquals(listOf(true, false, true), met(APP_FOREGROUND, APP_BACKGROUND, APP_LIFECYCLE))

        shadowOf(app.getSystemService(UsageStatsManager::class.java)).setCurrentAppStandbyBucket(UsageStatsManager.STANDBY_BUCKET_FREQUENT)
        // At the FREQUENT bucket the working-set kind is not met, while both frequent and rare
        // are.
        assertEquals(listOf(false, true, true), met(APP_BUCKET_WORKING_SET, APP_BUCKET_FREQUENT, APP_BUCKET_RARE))

        val locations = app.getSystemService(LocationManager::class.java)!!
        shadowOf(locations).setLocationEnabled(false)
        // With location off, the optional kind still holds.
        assertEquals(listOf(false, true, true), met(LOCATION_ENABLED_MANDATORY, LOCATION_DISABLED_MANDATORY, LOCATION_ENABLED_OPTIONAL))

        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(locations).setLocationEnabled(true)
        val improved = trigger(LOCATION_HAS_IMPROVED)
        register(improved)
        // Before any fix, improved is not met and expired is.
        assertEquals(listOf(false, true), met(LOCATION_HAS_IMPROVED, LOCATION_EXPIRED))
        shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER))
        idle()
        // last() is used because other sources may also have been heard.
        assertEquals(improved.source, heard.last())
        // a new fix counts once for each task
        assertEquals(listOf(true, false), listOf(improved.isMet(task), improved.isMet(task)))
    }
}
