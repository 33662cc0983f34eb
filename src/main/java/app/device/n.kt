package app.device

/** The player's buffer allocator: hands out segments of segmentSize bytes. */
class n(val segmentSize: Int = 65536)
