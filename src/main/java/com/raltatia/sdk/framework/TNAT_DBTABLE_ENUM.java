/*
 * Pairs each framework table's name with its CREATE statement, both taken from TNAT_DB_Tables
 * constants. The enum has no public modifier, so only code in com.raltatia.sdk.framework can use
 * it. values() returns the seven tables in the declared order, with DEVICE first and VIDEO last.
 */
package com.raltatia.sdk.framework;

/*
 * The framework's tables, each with the statement that creates it, in creation order.
 */
enum TNAT_DBTABLE_ENUM {
    DEVICE(TNAT_DB_Tables.DATABASE_TABLE_DEVICE, TNAT_DB_Tables.DATABASE_CREATE_DEVICE),
    CONNECTION(TNAT_DB_Tables.DATABASE_TABLE_CONNECTION, TNAT_DB_Tables.DATABASE_CREATE_CONNECTION),
    QOS(TNAT_DB_Tables.DATABASE_TABLE_QOS, TNAT_DB_Tables.DATABASE_CREATE_QOS),
    SECONDARY_CELL_INFO(TNAT_DB_Tables.DATABASE_TABLE_SECONDARY_CELL_INFO, TNAT_DB_Tables.DATABASE_CREATE_SECONDARY_CELL_INFO),
    WIFI(TNAT_DB_Tables.DATABASE_TABLE_WIFI, TNAT_DB_Tables.DATABASE_CREATE_WIFI),
    VIDEO_ABR(TNAT_DB_Tables.DATABASE_TABLE_VIDEO_ABR, TNAT_DB_Tables.DATABASE_CREATE_VIDEO_ABR),
    VIDEO(TNAT_DB_Tables.DATABASE_TABLE_VIDEO, TNAT_DB_Tables.DATABASE_CREATE_VIDEO);

    private final String tableName;
    /**
     * The SQL statement that creates this table.
     */
    private final String query;

    TNAT_DBTABLE_ENUM(String tableName, String query) {
        this.tableName = tableName;
        this.query = query;
    }

    public String getTableName() {
        return tableName;
    }

    public String getQuery() {
        return query;
    }
}
