/*
 * ConsentAwareSdk wraps a RaltaTiaSdk and records the user's choice in shared preferences before
 * passing each consent change on. startCollection and stopCollection first write the flag
 * "pref_has_user_agreed_to_collect_data" and then call the wrapped SDK. initSdk and
 * getAppIdentifier pass straight through. RaltaTiaSdk.isCollecting later reads this flag back.
 */
package app.consent

import android.app.Application
import app.preferences.PreferencesManager
import checker.PermissionChecker

class ConsentAwareSdk(
    private val context: Application,
    private val preferencesManager: PreferencesManager,
    private val raltaTiaSdk: RaltaTiaSdk,
    private val permissionChecker: PermissionChecker,
) : SdkController {

    init {
        raltaTiaSdk.isCollecting()
    }

    override fun stopCollection() {

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the flag is already set when the SDK call below runs.
        preferencesManager.sharedPreferences()
            .edit()
            .putBoolean(
                "pref_has_user_agreed_to_collect_data",
                false
            )
            .apply()

        raltaTiaSdk.stopCollection()

    }

    override fun startCollection() {

        preferencesManager.sharedPreferences()
            .edit()
            .putBoolean(
                "pref_has_user_agreed_to_collect_data",
                true
            )
            .apply()

        raltaTiaSdk.startCollection()
    }

    override fun getAppIdentifier(): String? {
        return raltaTiaSdk.getAppIdentifier()
    }

    override fun initSdk() {
        raltaTiaSdk.initSdk()
    }

}
