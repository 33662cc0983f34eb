package repository

/** The network state that NetworkDependencies hands on is the locator's NetworkTracker. */
typealias NetworkStateRepository = app.storage.NetworkTracker
