package services

/** An API of a client library; [Client] is a connected client of it. */
class ApiSpec {
    interface Client
}
