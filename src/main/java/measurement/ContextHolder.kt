package measurement

import android.content.Context

/** The context of the throughput test that runs now. */
object ContextHolder {
    @JvmStatic
    var context: Context? = null
}
