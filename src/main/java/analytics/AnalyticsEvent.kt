package analytics

/** An analytics event's parts; Parameter is one named value of an event. */
class AnalyticsEvent {
    class Parameter(val value: Any?, val key: String)
}
