package app.connectivity

/* The video test's name for the watcher that tells its listener of each change of connection. */
typealias ConnectivityWatcher = app.speedtest.throughput.ContinuousNetworkDetector
