package repository

/** The SDK's clock; the other DateTimeRepository names alias this class. */
open class DateTimeRepository {
    open fun getCurrentTimeMillis(): Long = System.currentTimeMillis()
}
