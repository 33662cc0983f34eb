package player

/** The player's listeners; after each round of events every listener is told once. */
interface ListenerRegistry {
    fun interface IterationEvent {
        fun onEvent(listener: Any?, flags: EventFlags?)
    }
}

/** The set of event kinds of one round. */
class EventFlags
