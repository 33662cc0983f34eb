package detection

/* NetworkDependencies' names for the download test's connection watchers. */
typealias NetworkDetector = app.speedtest.throughput.ConnectionRepository
typealias ContinuousNetworkDetector = app.speedtest.throughput.ContinuousNetworkDetector
typealias ServiceStateDetector = app.speedtest.throughput.ConnectionDetectorFactory
