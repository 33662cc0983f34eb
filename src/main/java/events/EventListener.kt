package events

/** Takes the events of a run. */
interface EventListener {
    fun dispatch(event: Event?)
}

/** The placeholder before a real listener is set: it drops events (EventQueue keeps them). */
class NoOpEventListener : EventListener {
    override fun dispatch(event: Event?) {}
}
