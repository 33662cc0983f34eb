package upload

/** The host detector that the speed and video results name their server with. */
class HostDetector
