package app.device

/** The player's buffer allocator: hands out segments of segmentSize bytes. */
class DefaultAllocator(val segmentSize: Int = 65536)
