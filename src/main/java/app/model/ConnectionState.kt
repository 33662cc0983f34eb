package app.model

/** The state of a network link. */
enum class ConnectionState { CONNECTED, CONNECTING, DISCONNECTED, UNKNOWN }
