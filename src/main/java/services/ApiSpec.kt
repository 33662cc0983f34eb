package services

/** An API's parts as the Kotlin code names them. */
interface ApiSpec {
    /** A connection to one API (i4.a_2.e_2). */
    interface Client : i4.a_2.e_2
}
