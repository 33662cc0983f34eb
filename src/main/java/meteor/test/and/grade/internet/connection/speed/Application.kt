package meteor.test.and.grade.internet.connection.speed

import results.ResultSession
import results.ResultStore

/** The app's Application class, named in the manifest. */
class Application : android.app.Application() {

    init {
        instance = this
    }

    companion object {
        private lateinit var instance: Application

        /** A read of the app's stored test results. */
        @JvmStatic
        fun newTestSession(): ResultSession = ResultSession(ResultStore(instance))
    }
}
