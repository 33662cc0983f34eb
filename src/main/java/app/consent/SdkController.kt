package app.consent

/** The app's handle on the SDK: start-up, the collection switch and the install's id. */
interface SdkController {
    fun initSdk()
    fun startCollection()
    fun stopCollection()
    fun getAppIdentifier(): String?
}
