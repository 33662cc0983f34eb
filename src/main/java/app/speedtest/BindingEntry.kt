package app.speedtest

/** A value bound under a key in a NoPermissionBinding. */
open class BindingEntry
