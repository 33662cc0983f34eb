package app.preferences

import android.content.Context
import android.content.SharedPreferences

/** The app's own preferences (the user's consent choice among them). */
class PreferencesManager(private val context: Context) {
    fun sharedPreferences(): SharedPreferences =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
}
