package com.raltatia.sdk.framework;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import table.DatabaseTable;

/*
 * Opens the SDK database: the framework tables of TNAT_DB_Tables and the SDK storage tables
 * (DatabaseTable) that the storage provider serves.
 */
public class TNAT_DB_Helper extends SQLiteOpenHelper {
    public TNAT_DB_Helper(Context context) {
        super(context, TNAT_DB_Tables.DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        TNAT_DB_Tables.createTables(db);
        for (DatabaseTable table : DatabaseTable.values()) {
            TNAT_DB_Tables.createTable(db, table.name(), table.getCreateSql());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
