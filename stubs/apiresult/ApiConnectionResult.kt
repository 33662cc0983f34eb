// Stand-in for Play services' connection result, with the members that the project calls.
package apiresult

/** The result of connecting an API client: [SUCCESS] or an error code. */
class ApiConnectionResult(val errorCode: Int) {
    fun isSuccess(): Boolean = errorCode == 0

    companion object {
        @JvmField
        val SUCCESS = ApiConnectionResult(0)
    }
}
