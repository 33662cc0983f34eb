package app.device

import secretscrypto.SecretsCryptor
import app.storage.DateTimeRepository
import networking.NetworkManager
import keyvalue.KeyValueStore
import telephony.TelephonyInfoFactory
import java.util.Collections
import java.util.HashMap
import java.util.Random
import java.util.concurrent.ConcurrentHashMap

/**
 * Which fields hold what depends on the constructor: getOrCreateDeviceId needs primary to be a
 * KeyValueStore, and getSnapshot needs primary to be a Map.
 */
class DeviceInfoCache {

    @JvmField
    val primary: Any

    @JvmField
    var secondary: Any? = null

    constructor(downloader: NetworkManager, connectionDetailsFetcher: TelephonyInfoFactory) {
        primary = downloader
        secondary = connectionDetailsFetcher
    }

    constructor(repository: KeyValueStore, dateTimeRepository: DateTimeRepository) {
        primary = repository
        secondary = dateTimeRepository
    }

    constructor(cryptor: SecretsCryptor) {
        secondary = cryptor
        primary = ConcurrentHashMap<Any, Any>()
    }

    constructor() {
        primary = HashMap<Any, Any>()
    }

    fun getOrCreateDeviceId(): String {
        val deviceId = (primary as KeyValueStore).getString(DEVICE_ID_TIME, null)
        // A stored empty string counts as missing, so it is replaced by a new ID.
        return if (deviceId == null || deviceId.isEmpty()) {
            // Use a combination: current time in millis followed by a random AlphaNumeric string for some degree uniqueness
            val timeStamp: Long = System.currentTimeMillis()
            val randomString = StringBuilder(8)
            val allowedChars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
            val random = Random()
            for (i in 0..7) { // Append an 8-character random string
                randomString.append(allowedChars[random.nextInt(allowedChars.length)])
            }
            // For example, timestamp 12345 and random part aB3dE6fG give "12345_aB3dE6fG"; each of
            // the 8 random characters is drawn from 62.
            val generatedId = "$timeStamp" + "_" + randomString.toString()
            // Persist the newly generated ID
            (primary as KeyValueStore).putString(DEVICE_ID_TIME, generatedId)
            generatedId
        } else {
            deviceId
        }
    }

    companion object {
        const val DEVICE_ID_TIME = "DEVICE_ID_TIME"
    }

    /** As the video test's live-checker factory: the HTTP client and the connection details fetcher. */
    val networkClient: NetworkManager get() = primary as NetworkManager

    val connectionDetailsFetcher: Any? get() = secondary

    // The read-only copy is built once and reused afterwards
    @Synchronized
    fun getSnapshot(): Map<*, *> {
        if (secondary == null) {
            // The copy is taken once, so later writes to primary never show up in the snapshot.
            secondary = Collections.unmodifiableMap(HashMap<Any?, Any?>(primary as Map<*, *>))
        }
        return secondary as Map<*, *>
    }
}
