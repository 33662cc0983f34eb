package app.trigger

/** The registered triggers, one per kind. */
class TriggerRegistryDataSource {
    val triggers: MutableMap<TriggerState, app.monitor.Trigger> = HashMap()
}
