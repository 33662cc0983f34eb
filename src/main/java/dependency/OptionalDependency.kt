package dependency

/** Libraries that a job needs on the class path. */
enum class OptionalDependency(val className: String) {
    EXOPLAYER("com.google.android.exoplayer2.ExoPlayer")
}
