/*
 * Checks the storage layer on a Robolectric database. It covers the key-value store over the
 * framework helper, the tables the helper creates, JobResultStore's copying and typed getters, and
 * insert, query and delete through the content provider for each DatabaseTable.
 */
package app.storage

import app.monitor.KeyValueStoreImpl
import app.storage2.JobResultStore
import app.storage2.TaskUtils
import com.raltatia.sdk.framework.TNAT_DB_Helper
import entity.KeyValueTable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
        // The stored string "2" is read back as the Long 2.
        assertEquals(2L, store.getLong("a", -1))
        assertTrue(store.getBoolean("on", false))
        store.remove("a")
        // After remove, reads fall back to the given default, -1 here.
        assertEquals(-1L, store.getLong("a", -1))
        assertFalse(store.getBoolean("missing", false))
    }

    @Test
    fun frameworkTablesAreCreated() {
        // Opening the database makes the helper create its tables, which sqlite_master then lists.
        val db = helper.readableDatabase
        for (table in listOf("Device", "Connection", "QoS", "SCI", "WifiVisibility", "VTableABR", "VTable", "key_value_data")) {
            db.rawQuery("SELECT name FROM sqlite_master WHERE name = ?", arrayOf(table)).use {
                assertTrue(table, it.moveToFirst())
            }
        }
    }

    @Test
    fun jobResultStoreCopiesItsListAndTypesItsResults() {
        val rows = mutableListOf<Any?>("a")
        // The result is the rows as they were when the store was built: adding "b" later must not
        // show, so the store keeps its own copy.
        val task = JobResultStore(rows).then(TaskUtils.completed(null)) as app.storage2.PendingTask
        rows.add("b")
        assertEquals(listOf("a"), task.getResult())
        val store = JobResultStore()
        @Suppress("UNCHECKED_CAST")
        (store.entities as MutableMap<Any, Any>)[keys.ResultKey.JOB_RESULT] = "not a result"
        assertNull(store.jobResult)
        assertNull(store.video)
    }

    @Test
    fun rowsGoInAndOutOfEachTableThroughTheStorageProvider() {
        val app = RuntimeEnvironment.getApplication()
        val tables = job.JobFactory(app)
        val resolver = app.contentResolver
        // For each table, its URI resolves back to the table name, and a row with id 7 is
        // inserted, found by id, then deleted with a count of exactly 1.
        for (table in table.DatabaseTable.entries) {
            val uri = tables.getContentUri(table)
            assertEquals(table.name, tables.resolveTableName(uri))
            resolver.insert(uri, android.content.ContentValues().apply { put("id", "7") })
            resolver.query(uri, null, "id = ?", arrayOf("7"), null)!!.use { assertTrue(table.name, it.moveToFirst()) }
            assertEquals(table.name, 1, resolver.delete(uri, "id = ?", arrayOf("7")))
        }
        // A path naming no table resolves to null.
        assertNull(tables.resolveTableName(android.net.Uri.parse("content://${app.packageName}.com.raltatia.sdk.storage.provider/nope")))
    }
}
