package app.model

/** One observed change of the device's connection: its transport, state and time. */
data class Connection(val transportType: Int, val state: ConnectionState, val timestamp: Long)
