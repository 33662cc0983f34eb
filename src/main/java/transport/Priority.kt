package transport

/** How urgently queued work is sent. */
enum class Priority {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
