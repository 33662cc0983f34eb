/*
 * Maps each content URI to a table name through JobFactory, then runs query, insert, update and
 * delete on the helper's database. The caller's projection, selection, arguments and sort order
 * pass through unchanged. Both fields are lateinit, so onCreate must run before any other method;
 * the platform calls it first.
 */
package app.storage

import android.app.Application
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import job.JobFactory
import com.raltatia.sdk.framework.TNAT_DB_Helper

/**
 * The SDK storage provider, authority `<package>.com.raltatia.sdk.storage.provider`: one path per
 * storage table (JobFactory.resolveTableName), so the app and SDK processes share one database.
 */
class StorageProvider : ContentProvider() {
    private lateinit var helper: TNAT_DB_Helper
    private lateinit var tables: JobFactory

    override fun onCreate(): Boolean {
        helper = TNAT_DB_Helper(context!!)
        tables = JobFactory(context!!.applicationContext as Application)
        return true
    }

    /**
     * Every operation resolves its table here, so a URI that JobFactory cannot name fails with
     * IllegalArgumentException before any row is read or written.
     */
    private fun table(uri: Uri) = tables.resolveTableName(uri) ?: throw IllegalArgumentException("Unknown URI $uri")

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor =
        helper.readableDatabase.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder)

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // A row with the same key is replaced rather than rejected. The returned URI ends in the
        // new row id, which SQLite gives as -1 when the insert fails.
        val id = helper.writableDatabase.insertWithOnConflict(table(uri), null, values, SQLiteDatabase.CONFLICT_REPLACE)
        return ContentUris.withAppendedId(uri, id)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int =
        helper.writableDatabase.update(table(uri), values, selection, selectionArgs)

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int =
        helper.writableDatabase.delete(table(uri), selection, selectionArgs)

    override fun getType(uri: Uri): String? = null
}
