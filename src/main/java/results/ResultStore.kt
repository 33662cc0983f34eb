/*
 * Keeps results in one SQLite table: add inserts a row, all reads every row back. Each call runs
 * inside use, which closes the helper afterwards, so the next call opens the database again.
 */
package results

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The app's test results, kept in a SQLite table. */
class ResultStore(context: Context) : SQLiteOpenHelper(context, "results.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // all() reads columns by position 0 to 5, so it depends on this column order.
        db.execSQL("CREATE TABLE results (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER NOT NULL, " +
            "latitude REAL NOT NULL, longitude REAL NOT NULL, cellular INTEGER NOT NULL, speed REAL NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /**
     * result.id is not written; SQLite assigns _id, and insertOrThrow returns it or throws on
     * failure.
     */
    fun add(result: TestResult): Long = use {
        it.writableDatabase.insertOrThrow("results", null, ContentValues().apply {
            put("time", result.time)
            put("latitude", result.latitude)
            put("longitude", result.longitude)
            put("cellular", if (result.cellular) 1 else 0)
            put("speed", result.speed)
        })
    }

    /** Every result, newest first. */
    fun all(): List<TestResult> = use {
        it.readableDatabase.query("results", null, null, null, null, null, "time DESC").use { c ->
            val list = ArrayList<TestResult>()
            while (c.moveToNext()) {
                // Any nonzero cellular value reads back as true, matching the 1 or 0 that add
                // writes.
                list.add(TestResult(c.getLong(0), c.getLong(1), c.getDouble(2), c.getDouble(3), c.getInt(4) != 0, c.getDouble(5)))
            }
            list
        }
    }
}
