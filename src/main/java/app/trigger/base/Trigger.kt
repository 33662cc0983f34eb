package app.trigger.base

typealias Trigger = app.monitor.Trigger
