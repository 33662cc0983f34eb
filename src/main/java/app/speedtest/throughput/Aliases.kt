package app.speedtest.throughput

/* The download test's names for the types it shares with the upload test and the task base. */
typealias ThroughputError = measurement.ResultCode
typealias ThroughputTestType = measurement.TestSize
typealias ThroughputTestSpec = measurement.TestProfile
typealias DownloadTestResult = measurement.MeasurementResult
typealias DownloadSpeedMeasurer = measurement.SpeedTestState
typealias AppContextHolder = measurement.ContextHolder
typealias TestType = TaskType
typealias ThroughputTaskKind = TaskType
