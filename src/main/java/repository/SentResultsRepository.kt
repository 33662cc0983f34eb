package repository

import app.storage.DateTimeRepository

/** When results were last sent, and how many. */
class SentResultsRepository(private val dateTimeRepository: DateTimeRepository) {
    @Volatile var lastSentTime = 0L
    @Volatile var lastSentCount = 0

    fun recordSent(count: Int) {
        lastSentCount = count
        lastSentTime = dateTimeRepository.getCurrentTimeMillis()
    }
}
