package services

/** An API's parts as the Kotlin code names them. */
interface ApiSpec {
    /** A connection to one API (i4.Api.Client). */
    interface Client : i4.Api.Client
}
