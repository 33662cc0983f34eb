package upload

/* The host detector that the speed and video results name their server with. */
typealias HostDetector = diagnostics.IpHostDetector
