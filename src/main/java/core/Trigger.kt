package core

typealias Trigger = app.monitor.Trigger
