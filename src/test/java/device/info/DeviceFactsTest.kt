/*
 * Checks device facts on Robolectric's host: AppInfo's package values and cached install time,
 * HexUtil's encoding, DeviceInfoCache's stored id and snapshot, and the SIM whose TelephonyManager
 * TelephonyInfoFactory picks. The device id test expects stores from separate freshLocator() calls
 * to see each other's writes.
 */
package device.info

import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import app.device.DeviceInfoCache
import app.storage.DateTimeRepository
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSubscriptionManager
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder
import telephony.TelephonyInfoFactory
import testsupport.freshLocator

@RunWith(RobolectricTestRunner::class)
class DeviceFactsTest {

    @Test
    fun appAndDeviceFactsMatchTheHost() {
        val app = RuntimeEnvironment.getApplication()
        // The install time is set on the shadow package info before AppInfo is built, so 1234 is
        // what the package manager reports.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).firstInstallTime = 1234L
        val sdk = DeviceSdk(0)
        val info = AppInfo(app, sdk)
        assertEquals(app.packageName, info.packageName)
        assertEquals(1234L, info.getFirstInstallTime())
        assertEquals(34, info.getTargetSdk())
        assertTrue(info.supportsScopedStorage && info.supportsApi31)
        assertEquals(21, info.minSdkVersion)
        // -1 means not loaded: the next read asks the package manager again
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).firstInstallTime = 99L
        info.cachedFirstInstallTime = -1L
        // 99 rather than 1234 shows the -1 sentinel made it query again.
        assertEquals(99L, info.getFirstInstallTime())
    }

    @OptIn(ExperimentalUnsignedTypes::class)
    @Test
    fun hexRoundTripsAndRejectsBadText() {
        // Encoding writes two lower-case digits per byte, 10 as 0a and -1 as ff; decoding accepts
        // upper case too.
        assertEquals("0aff", String(HexUtil.encodeHex(byteArrayOf(10, -1))))
        assertArrayEquals(byteArrayOf(10, -1), HexUtil.decodeHex("0aFF"))
        // An odd length (abc) and a non-hex digit (0g) must each throw IllegalArgumentException;
        // reaching the throw below means none was thrown.
        for (bad in listOf("abc", "0g")) {
            try {
                HexUtil.decodeHex(bad)
                throw AssertionError(bad)
            } catch (expected: IllegalArgumentException) {
            }
        }
    }

    @Test
    fun deviceIdIsKeptAcrossInstancesAndRenewedWhenEmpty() {
        val id = DeviceInfoCache(freshLocator().keyValueStore, DateTimeRepository()).getOrCreateDeviceId()
        // The id is digits, an underscore and eight letters or digits.
        assertTrue(id, id.matches(Regex("\\d+_[0-9A-Za-z]{8}")))
        assertEquals(id, DeviceInfoCache(freshLocator().keyValueStore, DateTimeRepository()).getOrCreateDeviceId())
        // An empty stored id counts as none, so a new id is made and saved under DEVICE_ID_TIME.
        freshLocator().keyValueStore.putString(DeviceInfoCache.DEVICE_ID_TIME, "")
        val renewed = DeviceInfoCache(freshLocator().keyValueStore, DateTimeRepository()).getOrCreateDeviceId()
        assertNotEquals(id, renewed)
        assertEquals(renewed, freshLocator().keyValueStore.getString(DeviceInfoCache.DEVICE_ID_TIME, null))
        // the snapshot is copied once: later writes don't show
        val cache = DeviceInfoCache()
        // primary is cast to a mutable map so entries can be added before and after the first
        // snapshot.
        @Suppress("UNCHECKED_CAST") val map = cache.primary as MutableMap<Any, Any>
        map["a"] = 1
        val snapshot = cache.getSnapshot()
        map["b"] = 2
        assertEquals(mapOf("a" to 1), cache.getSnapshot())
        assertSame(snapshot, cache.getSnapshot())
    }

    @Test
    fun theActiveSimsTelephonyViewIsPicked() {
        val app = RuntimeEnvironment.getApplication()
        // Subscriptions 11 and 12 each get their own TelephonyManager, with operators 00111 and
        // 00112.
        val sims = listOf(11, 12).map { subId ->
            Shadow.newInstanceOf(TelephonyManager::class.java).also {
                shadowOf(app.getSystemService(TelephonyManager::class.java)).setTelephonyManagerForSubscriptionId(subId, it)
                shadowOf(it).setNetworkOperator("001$subId")
            }
        }
        shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfos(
            SubscriptionInfoBuilder.newBuilder().setId(11).setSimSlotIndex(0).buildSubscriptionInfo(),
            SubscriptionInfoBuilder.newBuilder().setId(12).setSimSlotIndex(1).buildSubscriptionInfo(),
        )
        // Subscription 12, in slot 1, is the default data one, so its manager, slot 1, and a
        // cell-info cache on that manager are expected.
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(12)
        val view = TelephonyInfoFactory(freshLocator()).currentTelephonyInfo()
        assertSame(sims[1], view.telephonyManager)
        assertEquals(1, view.slotId)
        assertSame(sims[1], view.cellInfoCache!!.manager)
    }
}
