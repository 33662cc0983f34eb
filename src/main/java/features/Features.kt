package features

/** The location-service features that the Kotlin code asks for. */
object Features {
    @JvmField
    val locationCallback: h4.d_2 = a5.o_2.c
}
