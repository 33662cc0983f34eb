package app.model

/** What a ConnectionMonitor reports on each change. */
class NetworkInfo
