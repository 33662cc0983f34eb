package model

/** One marker on the map: a stored result at its place. */
data class Bucket(val resultId: Long, val latitude: Double, val longitude: Double, val speed: Double)
