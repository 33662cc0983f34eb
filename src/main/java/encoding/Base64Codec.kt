/*
 * Converts bytes to and from single-line Base64 text using NO_WRAP.
 */
package encoding

import android.util.Base64

class Base64Codec {
    fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)

    fun decode(text: String): ByteArray = Base64.decode(text, Base64.NO_WRAP)
}
