package app.connectivity

typealias ConnectionState = app.model.ConnectionState
