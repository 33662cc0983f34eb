package device

typealias ComponentFactory = listeners.PlayerVideoEventListenerFactory
typealias NetworkResource = networking.NetworkManager
typealias ResourceResolver = app.fusedlocation.ConfigMapper
