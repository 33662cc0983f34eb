package meteor.test.and.grade.internet.connection.speed

import app.consent.ConsentAwareSdk
import app.consent.RaltaTiaSdk
import app.preferences.PreferencesManager
import checker.PermissionChecker
import results.ResultSession
import results.ResultStore

/** The app's Application class, named in the manifest: it starts the SDK, as far as the user's consent allows. */
class Application : android.app.Application() {

    init {
        instance = this
    }

    override fun onCreate() {
        super.onCreate()
        ConsentAwareSdk(this, PreferencesManager(this), RaltaTiaSdk(this), PermissionChecker(this)).initSdk()
    }

    companion object {
        private lateinit var instance: Application

        /** A read of the app's stored test results. */
        @JvmStatic
        fun newTestSession(): ResultSession = ResultSession(ResultStore(instance))
    }
}
