package app.trigger

/** The registered triggers, one per kind. */
class TriggerRegistry {
    val triggers: MutableMap<TriggerKind, app.monitor.Trigger> = HashMap()
}
