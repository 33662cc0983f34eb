package events

/** Makes a fresh EventRecorder for each run. */
open class EventRecorderFactory {
    fun create(): EventRecorder = EventRecorder()
}
