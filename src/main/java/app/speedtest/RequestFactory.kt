package app.speedtest

/** Makes a new request from a stored one; SpeedTestRunner and LastLocationListener implement it. */
interface RequestFactory {
    fun create(request: BindingEntry?): NoPermissionBinding
}
