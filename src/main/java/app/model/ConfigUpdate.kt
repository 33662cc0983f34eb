package app.model

/** A config change handed to a ConfigSink. */
class ConfigUpdate
