package upload

/** Provides the uploaders that NetworkDependencies hands on. */
class UploadProviderFactory
