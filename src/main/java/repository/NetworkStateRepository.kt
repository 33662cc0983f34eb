package repository

/** Holds the network state that NetworkDependencies hands on. */
class NetworkStateRepository
