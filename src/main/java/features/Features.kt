package features

/** Features that a connected location client may support. */
object Features {
    @JvmField
    val locationCallback = "location_callback"
}
