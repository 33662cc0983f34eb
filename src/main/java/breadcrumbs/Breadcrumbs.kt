package breadcrumbs

/** Keeps breadcrumbs, the trail of events before a crash. */
interface BreadcrumbSink {
    fun record(breadcrumb: String)
}

/** Passes breadcrumbs on to the sink registered last. */
interface BreadcrumbFeed {
    fun register(sink: BreadcrumbSink)

    fun registerBreadcrumbHandler(sink: BreadcrumbSink) = register(sink)
}
