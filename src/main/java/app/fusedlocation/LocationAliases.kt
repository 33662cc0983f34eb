package app.fusedlocation

/** The Kotlin code's names for the location API, its client and the service proxy. */
typealias LocationApi = LocationApis
typealias LocationClient = ConnectionDataSourceBase
typealias LocationService = LocationManagerService
