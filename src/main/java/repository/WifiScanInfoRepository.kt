package repository

/** The time of the last Wi-Fi scan that the scan job read. */
class WifiScanInfoRepository {
    @Volatile var lastScanTime = 0L
}
