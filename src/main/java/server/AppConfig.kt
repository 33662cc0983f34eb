package server

/** A server of the app's configuration: its name and URL. */
class AppConfig(val name: String, val url: String)
