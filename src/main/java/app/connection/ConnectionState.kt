package app.connection

typealias ConnectionState = app.model.ConnectionState
typealias Connection = app.model.Connection
