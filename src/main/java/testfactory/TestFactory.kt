package testfactory

typealias TestFactory = app.network.NetworkDependencies
