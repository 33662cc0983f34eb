package jobs

/* The job factory's names for the throughput download and video tests. */
typealias ThroughputDownloadJob = app.speedtest.throughput.ThroughputTask
internal typealias VideoJob = app.speedtest.throughput.VideoTestTask
