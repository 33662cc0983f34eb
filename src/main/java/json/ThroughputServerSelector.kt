package json

/** The throughput jobs' server selector is the event recorder that ThroughputTask takes in that place. */
typealias ThroughputServerSelector = events.EventRecorder
