package diagnostics

/** Finds the address of the host that serves a video. */
open class IpHostDetector
