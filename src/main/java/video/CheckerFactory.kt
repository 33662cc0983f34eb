package video

/** The live video checker factory: the request client and the connection details fetcher. */
typealias CheckerFactory = app.device.DeviceInfoCache
