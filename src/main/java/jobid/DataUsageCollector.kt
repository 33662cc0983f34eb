package jobid

typealias DataUsageCollector = app.usage.DataUsageTracker
