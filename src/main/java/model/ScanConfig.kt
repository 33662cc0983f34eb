package model

/** The Wi-Fi scan settings: how many scans, how often at one place, and the information elements kept. */
data class ScanConfig(
    val count: Int,
    val sameLocationIntervalMs: Long,
    val informationElementsEnabled: Boolean,
    val informationElementsCount: Int,
    val informationElementsByteLimit: Int
)
