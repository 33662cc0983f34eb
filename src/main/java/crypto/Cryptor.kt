package crypto

import secretscrypto.AesCryptor
import secretscrypto.Base64Coder
import java.security.GeneralSecurityException

/**
 * Decrypts the JSON secrets format: Base64 of [AesCryptor]'s output under this cryptor's key.
 */
class Cryptor(
    private val key: ByteArray,
    private val base64Coder: Base64Coder = Base64Coder(),
    private val aes: AesCryptor = AesCryptor()
) {
    /** Throws IllegalArgumentException for text that is not a cipher text under this key. */
    fun decryptToString(text: String): String {
        val data = base64Coder.decode(text)
        if (data.size <= 16) throw IllegalArgumentException("cipher text too short")
        return try {
            String(aes.decrypt(key, data), Charsets.UTF_8)
        } catch (e: GeneralSecurityException) {
            throw IllegalArgumentException(e)
        }
    }
}
