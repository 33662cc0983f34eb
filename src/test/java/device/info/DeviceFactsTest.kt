package device.info

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceFactsTest {

    @Test
    fun appAndDeviceFactsMatchTheHost() {
        val app = RuntimeEnvironment.getApplication()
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
        assertEquals(99L, info.getFirstInstallTime())
    }

    @OptIn(ExperimentalUnsignedTypes::class)
    @Test
    fun hexRoundTripsAndRejectsBadText() {
        assertEquals("0aff", String(HexUtil.encodeHex(byteArrayOf(10, -1))))
        assertArrayEquals(byteArrayOf(10, -1), HexUtil.decodeHex("0aFF"))
        for (bad in listOf("abc", "0g")) {
            try {
                HexUtil.decodeHex(bad)
                throw AssertionError(bad)
            } catch (expected: IllegalArgumentException) {
            }
        }
    }
}
