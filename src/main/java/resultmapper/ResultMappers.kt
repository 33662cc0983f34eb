/*
 * Two mapper classes, each holding only a version number.
 */
package resultmapper

class JobResultItemMapper(val version: Int)

class ConnectionInfoResultMapper(val version: Int)
