/*
 * Holds a settings store and a version number, and nothing else.
 */
package speedtest

class SpeedTestConfigMapper(val settingsProvider: app.storage.SettingsStore, val version: Int)
