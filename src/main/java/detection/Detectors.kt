package detection

/* NetworkDependencies' names for the download test's connection watchers. */
typealias NetworkDetector = app.speedtest.throughput.ConnectionRepository
typealias ServiceStateDetector = app.speedtest.throughput.ConnectionDetectorFactory
