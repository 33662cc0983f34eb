package startup

import android.content.Context
import android.os.Build
import android.os.UserManager

/** Whether the SDK's one-time set-up may run: its storage needs an unlocked user. */
object InitChecks {
    @JvmStatic
    fun shouldInitialize(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.N ||
            (context.getSystemService(Context.USER_SERVICE) as UserManager).isUserUnlocked
}
