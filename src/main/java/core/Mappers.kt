package core

/* Result mappers that the results upload hands on by job kind. */
class LatencyResultUploadMapper

/** Reads fields by reflection for the LTE collector and the throughput download results. */
class ResultConverter

/** A DI factory that the job factory may be built with. */
class DependencyFactory
