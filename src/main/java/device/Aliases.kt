package device

typealias ComponentFactory = listeners.PlayerVideoEventListenerFactory
typealias LanguageInfo = common.LanguageInfo
typealias NetworkResource = networking.NetworkManager
typealias ResourceResolver = app.fusedlocation.ConfigMapper
