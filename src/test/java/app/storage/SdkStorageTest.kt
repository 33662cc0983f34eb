package app.storage

import app.monitor.KeyValueStoreImpl
import com.raltatia.sdk.framework.TNAT_DB_Helper
import entity.KeyValueTable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SdkStorageTest {
    private val helper = TNAT_DB_Helper(RuntimeEnvironment.getApplication())

    @Test
    fun keyValuesPersistReplaceAndDefault() {
        val store = KeyValueStoreImpl(DataSource(helper), KeyValueTable())
        store.putString("a", "1")
        store.putString("a", "2")
        store.putBoolean("on", true)
        assertEquals("2", store.getString("a", null))
        assertEquals(2L, store.getLong("a", -1))
        assertTrue(store.getBoolean("on", false))
        store.remove("a")
        assertEquals(-1L, store.getLong("a", -1))
        assertFalse(store.getBoolean("missing", false))
    }

    @Test
    fun frameworkTablesAreCreated() {
        val db = helper.readableDatabase
        for (table in listOf("Device", "Connection", "QoS", "SCI", "WifiVisibility", "VTableABR", "VTable", "key_value_data")) {
            db.rawQuery("SELECT name FROM sqlite_master WHERE name = ?", arrayOf(table)).use {
                assertTrue(table, it.moveToFirst())
            }
        }
    }
}
