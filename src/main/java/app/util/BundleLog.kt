/*
 * Bundle helpers that render contents as one-line text for logs and store an enum by its name.
 */
package app.util

import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle

fun Bundle.logToString(): String {
    val sb = StringBuilder()
    sb.append("{")
    var first = true
    for (key in keySet()) {
        if (first) {
            first = false
        } else {
            sb.append(',')
        }
        val value = get(key)

        // Nested bundles recurse, so their entries print inline, e.g. {a:1,b:{c:x}}.
        if (value is Bundle) {
            sb.append(key).append(':').append(value.logToString())
        } else {
            sb.append(key).append(':').append(value)
        }
    }
    return sb.append('}').toString()
}

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
fun <T : Enum<T>> Bundle.putEnumExtra(key: String, value: T?) {
    // A null value stores a null string under the key.
    putString(key, value?.name)
}
