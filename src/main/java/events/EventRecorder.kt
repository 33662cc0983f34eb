package events

import analytics.AnalyticsEvent
import org.json.JSONArray
import org.json.JSONObject

/** Collects a run's events in order and writes them as a JSON array. */
class EventRecorder {
    private val events = ArrayList<Event>()

    @Synchronized
    fun reset() = events.clear()

    @Synchronized
    fun record(event: Event) {
        events.add(event)
    }

    @Synchronized
    fun toJson(): String {
        val array = JSONArray()
        for (event in events) {
            val json = JSONObject().put("name", event.name).put("time", event.elapsedMs)
            event.parameters?.forEach { json.put(it.key, it.value) }
            array.put(json)
        }
        return array.toString()
    }
}

/** A named event elapsedMs after the run started. */
class Event(val name: String, val parameters: Array<AnalyticsEvent.Parameter>?, val elapsedMs: Long)
