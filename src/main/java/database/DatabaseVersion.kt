package database

/** The SDK database's versions; the last one is the current one (TNAT_DB_Helper's). */
enum class DatabaseVersion(val version: Int) {
    V1(1)
}
