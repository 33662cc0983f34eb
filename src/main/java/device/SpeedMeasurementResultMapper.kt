/*
 * Holds the date-time repository it is built with and nothing more.
 */
package device

class SpeedMeasurementResultMapper(val dateTimeRepository: app.storage.DateTimeRepository)
