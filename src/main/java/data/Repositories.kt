package data

/* The job factory's names for the locator's repositories. */
typealias DeviceStateRepository = app.speedtest.throughput.ConnectionRepository
typealias NetworkRepository = app.storage.NetworkTracker
typealias LocationRepository = app.location.LocationProvider
