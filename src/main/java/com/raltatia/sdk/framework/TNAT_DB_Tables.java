/*
 * Holds the SQLite schema for the SDK's local database as table-name fields and matching CREATE
 * TABLE statements, and runs those statements against an open SQLiteDatabase. The entry point is
 * createTables, which walks TNAT_DBTABLE_ENUM in declaration order and passes each entry's name
 * and query to createTable. createTable runs one statement and, on failure, writes the table name
 * and stack trace into two static fields shared with createTables. createTables clears that shared
 * state first, so one pass reports only failures from that pass, and then logs a single error if
 * anything failed.
 */
package com.raltatia.sdk.framework;

import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;

/*
 * Wrapper for the DB Tables structure
 */
class TNAT_DB_Tables {
    /**
     * Log tag passed to every TNAT_SDK_Logger call in this class.
     */
    public static final String TAG = "TNAT_DB_Tables";
    /**
     * Name of the most recent table whose CREATE statement threw. createTables sets it to null
     * before each pass, and createTable overwrites it on each failure. After a pass, a non-null
     * value means at least one table failed, but only the last failing table is kept. For example,
     * if the second and fourth tables fail, only the fourth name remains.
     */
    private static String errorTable;
    /**
     * Stack trace of the exception behind errorTable. It is written together with errorTable, so
     * it always belongs to the same (last) failure. createTables turns it into text for the error
     * log.
     */
    private static StackTraceElement[] stack;

    /**
     * Declared final, unlike the table-name fields below, so it is a compile-time constant.
     */
    public static final String DATABASE_NAME = "TNData";

    /**
     * Names a table that SQLite creates and maintains itself once any table uses AUTOINCREMENT, as
     * every CREATE statement here does. None of the statements in this class creates it.
     */
    public static String DATABASE_TABLE_SQLITE_SEQUENCE = "sqlite_sequence";
    /**
     * Names the table that Android's SQLite layer keeps for locale data. Like sqlite_sequence, it
     * is not created by any statement in this class.
     */
    public static String DATABASE_TABLE_META_DATA = "android_metadata";
    /**
     * These name fields are static but not final, so the CREATE strings below are built by
     * concatenation when the class initialises, not at compile time. Each name is read at that
     * moment, because it is declared textually above the statement that uses it. Reassigning a
     * name field later does not change an already-built CREATE string.
     */
    public static String DATABASE_TABLE_DEVICE = "Device";
    public static String DATABASE_TABLE_CONNECTION = "Connection";
    public static String DATABASE_TABLE_QOS = "QoS";
    public static String DATABASE_TABLE_SECONDARY_CELL_INFO = "SCI";
    public static String DATABASE_TABLE_WIFI = "WifiVisibility";
    public static String DATABASE_TABLE_VIDEO_ABR = "VTableABR";
    public static String DATABASE_TABLE_VIDEO = "VTable";


    /**
     * Every statement here uses IF NOT EXISTS, so running it against a table that already exists
     * is a no-op. It does not add or change columns in an older table of the same name. Every
     * column except _id is NOT NULL, so an insert that leaves any of them out fails.
     */
    public static final String DATABASE_CREATE_DEVICE = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_DEVICE
            + " (_id INTEGER PRIMARY KEY autoincrement, "
            + "UID" + " TEXT not null, "
            + "D0" + " TEXT not null, "
            + "D1" + " TEXT not null, "
            + "D3" + " TEXT not null, "
            + "T7" + " TEXT not null, "
            + "T8" + " INTEGER not null, "
            + "T9" + " INTEGER not null, "
            + "CD" + " INTEGER not null, "
            + "TD10" + " TEXT not null, "
            + "TD11" + " INTEGER not null, "
            + "TD12" + " INTEGER not null, "
            + "TD13" + " TEXT not null, "
            + "TD14" + " TEXT not null, "
            + "TD16" + " TEXT not null, "
            + "TD17" + " TEXT not null, "
            + "TD18" + " TEXT not null, "
            + "TD19" + " TEXT not null, "
            + "TD20" + " TEXT not null, "
            + "TD21" + " INTEGER not null, "
            + "TD22" + " TEXT not null, "
            + "TD23" + " INTEGER not null, "
            + "TD24" + " TEXT not null, "
            + "TD25" + " INTEGER not null, "
            + "TD26" + " TEXT not null, "
            + "TD27" + " TEXT not null, "
            + "TD28" + " TEXT not null, "
            + "TD29" + " INTEGER not null, "
            + "TD30" + " INTEGER not null, "
            + "TD31" + " INTEGER not null, "
            + "TD32" + " TEXT not null, "
            + "TD33" + " INTEGER not null, "
            + "TD34" + " TEXT not null, "
            + "TD35" + " TEXT not null, "
            + "TD36" + " TEXT not null, "
            + "TD37" + " INTEGER not null, "
            + "TD38" + " INTEGER not null, "
            + "TD39" + " TEXT not null, "
            + "TD40" + " TEXT not null, "
            + "TD41" + " TEXT not null, "
            + "TD42" + " TEXT not null, "
            + "TD43" + " INTEGER not null, "
            + "TD44" + " INTEGER not null, "
            + "TD45" + " TEXT not null, "
            + "TD46" + " TEXT not null, "
            + "TD47" + " TEXT not null, "
            + "TD48" + " TEXT not null, "
            + "TD49" + " TEXT not null, "
            + "TD50" + " TEXT not null, "
            + "TD51" + " INTEGER not null, "
            + "TD52" + " INTEGER not null, "
            + "TD53" + " INTEGER not null, "
            + "TD54" + " TEXT not null )";

    /**
     * Same pattern as the Device statement: an AUTOINCREMENT _id key and only INTEGER and TEXT
     * columns, all NOT NULL.
     */
    public static final String DATABASE_CREATE_CONNECTION = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_CONNECTION
            + " (_id INTEGER PRIMARY KEY autoincrement, "
            + "C0" + " INTEGER not null, "
            + "C1" + " INTEGER not null, "
            + "C3" + " TEXT not null, "
            + "C4" + " INTEGER not null, "
            + "C5" + " INTEGER not null, "
            + "C6" + " INTEGER not null, "
            + "C7" + " INTEGER not null, "
            + "C8" + " TEXT not null, "
            + "C9" + " TEXT not null, "
            + "T11" + " INTEGER not null, "
            + "T12" + " INTEGER not null, "
            + "TC15" + " TEXT not null, "
            + "TC16" + " TEXT not null, "
            + "TC17" + " INTEGER not null, "
            + "TC18" + " INTEGER not null, "
            + "TC19" + " INTEGER not null, "
            + "TC20" + " INTEGER not null, "
            + "TC21" + " INTEGER not null, "
            + "TC22" + " INTEGER not null, "
            + "TC23" + " INTEGER not null, "
            + "TC24" + " INTEGER not null, "
            + "TC25" + " TEXT not null, "
            + "TC26" + " TEXT not null, "
            + "TC27" + " INTEGER not null, "
            + "TC28" + " INTEGER not null, "
            + "TC29" + " INTEGER not null, "
            + "TC30" + " TEXT not null, "
            + "TC31" + " TEXT not null, "
            + "TC32" + " INTEGER not null, "
            + "TC33" + " TEXT not null, "
            + "TC34" + " TEXT not null, "
            + "TC35" + " TEXT not null, "
            + "TC36" + " INTEGER not null, "
            + "TC37" + " TEXT not null, "
            + "TC38" + " INTEGER not null, "
            + "TC39" + " INTEGER not null, "
            + "TC40" + " INTEGER not null, "
            + "TC41" + " INTEGER not null, "
            + "TC42" + " TEXT not null, "
            + "TC43" + " INTEGER not null )";

    /**
     * Besides INTEGER and TEXT, this table declares DOUBLE columns, which SQLite gives REAL
     * affinity. A few fragments end in a comma with no trailing space; the next fragment's column
     * name follows directly, which still parses.
     */
    public static final String DATABASE_CREATE_QOS = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_QOS
            + " (_id INTEGER PRIMARY KEY autoincrement, "
            + "CID" + " INTEGER not null, "
            + "Q0" + " INTEGER not null, "
            + "Q1" + " DOUBLE not null, "
            + "Q2" + " DOUBLE not null, "
            + "Q3" + " TEXT not null, "
            + "Q4" + " DOUBLE not null, "
            + "Q5" + " INTEGER not null, "
            + "Q6" + " TEXT not null, "
            + "T1" + " TEXT not null, "
            + "T2" + " TEXT not null, "
            + "T3" + " INTEGER not null, "
            + "T4" + " INTEGER not null, "
            + "T5" + " INTEGER not null, "
            + "T6" + " INTEGER not null, "
            + "T10" + " TEXT not null, "
            + "CD" + " INTEGER not null, "
            + "TQ11" + " TEXT not null, "
            + "TQ13" + " INTEGER not null, "
            + "TQ14" + " DOUBLE not null, "
            + "TQ15" + " DOUBLE not null, "
            + "TQ16" + " INTEGER not null, "
            + "TQ17" + " INTEGER not null, "
            + "TQ18" + " INTEGER not null, "
            + "TQ19" + " INTEGER not null, "
            + "TQ20" + " INTEGER not null, "
            + "TQ21" + " INTEGER not null, "
            + "TQ22" + " INTEGER not null, "
            + "TQ23" + " INTEGER not null, "
            + "TQ24" + " INTEGER not null, "
            + "TQ25" + " INTEGER not null, "
            + "TQ26" + " INTEGER not null, "
            + "TQ27" + " INTEGER not null, "
            + "TQ28" + " INTEGER not null, "
            + "TQ29" + " TEXT not null, "
            + "TQ30" + " TEXT not null, "
            + "TQ31" + " TEXT not null, "
            + "TQ32" + " INTEGER not null, "
            + "TQ33" + " INTEGER not null, "
            + "TQ34" + " TEXT not null, "
            + "TQ35" + " INTEGER not null, "
            + "TQ36" + " INTEGER not null, "
            + "TQ37" + " INTEGER not null, "
            + "TQ38" + " INTEGER not null, "
            + "TQ39" + " INTEGER not null, "
            + "TQ40" + " INTEGER not null, "
            + "TQ41" + " TEXT not null, "
            + "TQ42" + " INTEGER not null, "
            + "TQ43" + " INTEGER not null, "
            + "TQ44" + " INTEGER not null, "
            + "TQ45" + " INTEGER not null, "
            + "TQ46" + " INTEGER not null, "
            + "TQ47" + " INTEGER not null, "
            + "TQ48" + " TEXT not null, "
            + "TQ49" + " TEXT not null, "
            + "TQ50" + " TEXT not null, "
            + "TQ51" + " TEXT not null, "
            + "TQ52" + " INTEGER not null, "
            + "TQ53" + " INTEGER not null, "
            + "TQ54" + " INTEGER not null, "
            + "TQ55" + " TEXT not null, "
            + "TQ56" + " INTEGER not null, "
            + "TQ57" + " INTEGER not null, "
            + "TQ58" + " INTEGER not null, "
            + "TQ59" + " INTEGER not null, "
            + "TQ60" + " INTEGER not null, "
            + "TQ61" + " INTEGER not null, "
            + "TQ62" + " INTEGER not null, "
            + "TQ63" + " INTEGER not null, "
            + "TQ64" + " INTEGER not null, "
            + "TQ65" + " INTEGER not null, "
            + "TQ66" + " INTEGER not null, "
            + "TQ67" + " INTEGER not null, "
            + "TQ68" + " INTEGER not null, "
            + "TQ69" + " INTEGER not null, "
            + "TQ70" + " INTEGER not null, "
            + "TQ71" + " INTEGER not null, "
            + "TQ72" + " INTEGER not null, "
            + "TQ73" + " INTEGER not null, "
            + "TQ74" + " INTEGER not null, "
            + "TQ75" + " INTEGER not null, "
            + "TQ76" + " INTEGER not null, "
            + "TQ77" + " INTEGER not null, "
            + "TQ78" + " INTEGER not null, "
            + "TQ79" + " INTEGER not null, "
            + "TQ80" + " INTEGER not null, "
            + "TQ81" + " DOUBLE not null, "
            + "TQ82" + " INTEGER not null, "
            + "TQ83" + " TEXT not null, "
            + "TQ84" + " INTEGER not null, "
            + "TQ85" + " INTEGER not null, "
            + "TQ86" + " INTEGER not null, "
            + "TQ87" + " INTEGER not null, "
            + "TQ88" + " TEXT not null, "
            + "TQ89" + " TEXT not null, "
            + "TQ90" + " TEXT not null, "
            + "TQ91" + " INTEGER not null, "
            + "TQ92" + " DOUBLE not null, "
            + "TQ93" + " DOUBLE not null, "
            + "TQ94" + " TEXT not null, "
            + "TQ95" + " INTEGER not null, "
            + "TQ96" + " INTEGER not null, "
            + "TQ97" + " TEXT not null, "
            + "TQ98" + " INTEGER not null, "
            + "TQ99" + " INTEGER not null, "
            + "TQ100" + " INTEGER not null, "
            + "TQ101" + " INTEGER not null, "
            + "TQ102" + " INTEGER not null, "
            + "TQ103" + " TEXT not null, "
            + "TQ104" + " TEXT not null, "
            + "TQ105" + " TEXT not null, "
            + "TQ106" + " INTEGER not null, "
            + "TQ107" + " INTEGER not null, "
            + "TQ108" + " INTEGER not null, "
            + "TQ109" + " INTEGER not null, "
            + "TQ110" + " TEXT not null, "
            + "TQ111" + " INTEGER not null, "
            + "TQ112" + " INTEGER not null, "
            + "TQ113" + " INTEGER not null, "
            + "TQ114" + " INTEGER not null, "
            + "TQ115" + " INTEGER not null, "
            + "TQ116" + " INTEGER not null, "
            + "TQ117" + " TEXT not null, "
            + "TQ118" + " TEXT not null,"
            + "TQ119" + " TEXT not null, "
            + "TQ120" + " TEXT not null, "
            + "TQ121" + " TEXT not null, "
            + "TQ122" + " INTEGER not null, "
            + "TQ123" + " INTEGER not null, "
            + "TQ124" + " INTEGER not null, "
            + "TQ125" + " INTEGER not null, "
            + "TQ126" + " TEXT not null, "
            + "TQ127" + " TEXT not null, "
            + "TQ128" + " TEXT not null, "
            + "TQ129" + " INTEGER not null, "
            + "TQ130" + " INTEGER not null, "
            + "TQ131" + " INTEGER not null, "
            + "TQ132" + " INTEGER not null, "
            + "TQ133" + " INTEGER not null, "
            + "TQ134" + " TEXT not null, "
            + "TQ135" + " TEXT not null, "
            + "TQ136" + " INTEGER not null, "
            + "TQ137" + " INTEGER not null, "
            + "TQ138" + " TEXT not null, "
            + "TQ139" + " TEXT not null, "
            + "TQ140" + " TEXT not null )";

    /**
     * Unlike the other tables, this one uses readable column names for its first group of columns.
     * The TIMESTAMP column is declared INTEGER rather than TEXT.
     */
    public static final String DATABASE_CREATE_WIFI = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_WIFI
            + " (_id INTEGER PRIMARY KEY autoincrement, "
            + "TIMESTAMP" + " INTEGER not null, "
            + "BSSID" + " TEXT not null, "
            + "SSID" + " TEXT not null, "
            + "RSSI" + " INTEGER not null, "
            + "FREQUENCY" + " INTEGER not null, "
            + "LOCATION" + " TEXT not null, "
            + "CAPABILITIES" + " TEXT not null, "
            + "TWV1" + " INTEGER not null, "
            + "TWV2" + " INTEGER not null, "
            + "TWV3" + " INTEGER not null, "
            + "TWV4" + " INTEGER not null, "
            + "TWV5" + " TEXT not null )";

    /**
     * Same pattern as the other statements. TVA6 is the only DOUBLE column.
     */
    public static final String DATABASE_CREATE_VIDEO_ABR = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_VIDEO_ABR
            + " (_id INTEGER PRIMARY KEY autoincrement, "
            + "TVA0" + " INTEGER not null, "
            + "TVA1" + " INTEGER not null, "
            + "TVA2" + " INTEGER not null, "
            + "TVA3" + " INTEGER not null, "
            + "TVA4" + " TEXT not null, "
            + "TVA5" + " INTEGER not null, "
            + "TVA6" + " DOUBLE not null, "
            + "TVA7" + " INTEGER not null, "
            + "TVA8" + " INTEGER not null, "
            + "TVA9" + " INTEGER not null, "
            + "TVA10" + " INTEGER not null, "
            + "TVA11" + " INTEGER not null, "
            + "TVA12" + " INTEGER not null, "
            + "TVA13" + " TEXT not null, "
            + "TVA14" + " TEXT not null, "
            + "TVA15" + " TEXT not null, "
            + "TVA16" + " INTEGER not null, "
            + "TVA17" + " INTEGER not null, "
            + "TVA18" + " INTEGER not null, "
            + "TVA19" + " TEXT not null, "
            + "TVA20" + " INTEGER not null, "
            + "TVA21" + " INTEGER not null, "
            + "TVA22" + " INTEGER not null, "
            + "TVA23" + " INTEGER not null, "
            + "TVA24" + " INTEGER not null, "
            + "TVA25" + " INTEGER not null, "
            + "TVA26" + " INTEGER not null, "
            + "TVA27" + " TEXT not null )";

    /**
     * From TV16 on, the fragments have no space after the comma, and the last fragment closes the
     * list with no space before the parenthesis. SQLite accepts both forms.
     */
    public static final String DATABASE_CREATE_VIDEO = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_VIDEO
            + " (_id INTEGER PRIMARY KEY autoincrement, "
            + "QoSIDStart" + " INTEGER not null, "
            + "QoSIDEnd" + " INTEGER not null, "
            + "TV0" + " INTEGER not null, "
            + "TV1" + " INTEGER not null, "
            + "TV2" + " INTEGER not null, "
            + "TV3" + " INTEGER not null, "
            + "TV4" + " INTEGER not null, "
            + "TV5" + " INTEGER not null, "
            + "TV6" + " INTEGER not null, "
            + "TV7" + " INTEGER not null, "
            + "TV8" + " INTEGER not null, "
            + "TV9" + " INTEGER not null, "
            + "TV10" + " INTEGER not null, "
            + "TV11" + " TEXT not null, "
            + "TV12" + " DOUBLE not null, "
            + "TV13" + " TEXT not null, "
            + "TV14" + " TEXT not null, "
            + "TV15" + " TEXT not null, "
            + "TV16" + " INTEGER not null,"
            + "TV17" + " INTEGER not null,"
            + "TV18" + " INTEGER not null,"
            + "TV19" + " INTEGER not null,"
            + "TV20" + " INTEGER not null,"
            + "TV21" + " INTEGER not null,"
            + "TV22" + " INTEGER not null,"
            + "TV23" + " INTEGER not null)";

    /**
     * Same pattern as the other statements, with an AUTOINCREMENT _id key and every other column
     * NOT NULL.
     */
    public static final String DATABASE_CREATE_SECONDARY_CELL_INFO = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_SECONDARY_CELL_INFO
            + " (_id INTEGER PRIMARY KEY autoincrement, "
            + "CV0" + " INTEGER not null, "
            + "CV1" + " INTEGER not null, "
            + "CV2" + " INTEGER not null, "
            + "CV3" + " INTEGER not null, "
            + "CV4" + " INTEGER not null, "
            + "CV5" + " TEXT not null, "
            + "CV6" + " TEXT not null, "
            + "CV7" + " INTEGER not null, "
            + "CV8" + " INTEGER not null, "
            + "CV9" + " INTEGER not null, "
            + "CV10" + " INTEGER not null, "
            + "CV11" + " INTEGER not null, "
            + "CV12" + " INTEGER not null, "
            + "CV13" + " INTEGER not null, "
            + "CV14" + " INTEGER not null, "
            + "CV15" + " INTEGER not null, "
            + "CV16" + " INTEGER not null, "
            + "CV17" + " INTEGER not null, "
            + "CV18" + " INTEGER not null, "
            + "CV19" + " INTEGER not null, "
            + "CV20" + " INTEGER not null, "
            + "CV21" + " INTEGER not null, "
            + "CV22" + " INTEGER not null, "
            + "CV23" + " INTEGER not null, "
            + "CV24" + " INTEGER not null, "
            + "CV25" + " INTEGER not null, "
            + "CV26" + " INTEGER not null, "
            + "CV27" + " INTEGER not null, "
            + "CV28" + " INTEGER not null, "
            + "CV29" + " INTEGER not null, "
            + "CV30" + " INTEGER not null, "
            + "CV31" + " INTEGER not null, "
            + "CV32" + " TEXT not null, "
            + "CV33" + " TEXT not null, "
            + "CV34" + " INTEGER not null, "
            + "CV35" + " INTEGER not null, "
            + "CV36" + " INTEGER not null, "
            + "CV37" + " TEXT not null, "
            + "CV38" + " INTEGER not null, "
            + "CV39" + " INTEGER not null, "
            + "CV40" + " TEXT not null, "
            + "CV41" + " INTEGER not null )";


    /**
     * Helper function to execute SQL query on a database while catching exceptions.
     *
     * @param db        database to execute query on
     * @param tableName table name recorded if the query fails
     * @param query     query to execute
     * @return true if query was executed without exceptions, false otherwise
     */
    public static boolean createTable(SQLiteDatabase db, String tableName, String query) {
        // Any exception from execSQL is caught here, not only SQLException, so one bad statement
        // cannot stop createTables from trying the remaining tables.
        try {
            // execSQL runs a single statement that returns no rows, which fits a CREATE TABLE.
            db.execSQL(query);
            return true;
        } catch (Exception e) {
            // This writes to shared static state instead of returning the error. That is how
            // createTables, which ignores the boolean result, finds out that something failed.
            errorTable = tableName;
            // The trace is captured here because the exception object goes out of scope when the
            // catch block ends. Only the trace is kept, not the exception message or type.
            stack = e.getStackTrace();
            // Logged at debug level for each failure as it happens. createTables adds one
            // error-level log after the loop.
            TNAT_SDK_Logger.d(TAG, "Error Creating table: " + errorTable);
            // The false result tells a caller that runs a single statement that it failed.
            // createTables does not check this value.
            return false;
        }
    }

    /**
     * Takes an already-open database and tries to create every table listed in TNAT_DBTABLE_ENUM.
     * A failure on one table does not stop the others. The method returns nothing, so callers
     * cannot tell from it whether all tables were created; they only get the log.
     */
    public static void createTables(SQLiteDatabase db) {
        TNAT_SDK_Logger.i(TAG, "Creating DB Tables");
        // Clearing both fields first stops a failure from an earlier call being reported again
        // after a pass in which every table succeeded.
        errorTable = null;
        stack = null;

        // values() returns the enum constants in declaration order, so tables are created in that
        // order. The statements here declare no foreign keys, so the order does not decide whether
        // creation succeeds.
        for (TNAT_DBTABLE_ENUM table : TNAT_DBTABLE_ENUM.values()) {
            // Each entry supplies the table name that is recorded on failure and the SQL to run.
            // The name comes from the enum, not from the name fields in this class.
            createTable(db, table.getTableName(), table.getQuery());
        }

        // A non-null errorTable after the loop means at least one createTable call failed during
        // this pass. It does not say how many failed.
        if (errorTable != null) {
            // Only the last failure is reported here, with its stack trace as text in the form
            // that Arrays.toString gives. Earlier failures in the same pass show up only in the
            // per-table debug logs.
            TNAT_SDK_Logger.e(TAG, "Error Creating table: " + errorTable, Arrays.toString(stack));
        }
    }
}
