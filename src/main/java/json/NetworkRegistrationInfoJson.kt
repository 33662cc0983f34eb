package json

/** The core job's network registration info writer. */
class NetworkRegistrationInfoJson
