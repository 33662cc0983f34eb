package secretscrypto

import android.util.Base64
import reporting.CrashReporter
import java.nio.charset.Charset
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** What the eight-part secrets format is read and written with. */
class SecretsCryptor(
    val base64Coder: Base64Coder,
    val cryptor: AesCryptor,
    val charset: Charset,
    val crashReporter: CrashReporter
)

/** Base64 without line breaks. */
class Base64Coder {
    fun encode(data: ByteArray): String = Base64.encodeToString(data, Base64.NO_WRAP)

    /** Throws IllegalArgumentException for text that is not Base64. */
    fun decode(text: String): ByteArray = Base64.decode(text, Base64.NO_WRAP)
}

/** AES-CBC with PKCS#5 padding; the random 16-byte IV leads the cipher text. */
class AesCryptor {
    fun encrypt(key: ByteArray, data: ByteArray): ByteArray {
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        return iv + cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data)
    }

    fun decrypt(key: ByteArray, data: ByteArray): ByteArray =
        cipher(Cipher.DECRYPT_MODE, key, data.copyOfRange(0, 16)).doFinal(data, 16, data.size - 16)

    private fun cipher(mode: Int, key: ByteArray, iv: ByteArray): Cipher =
        Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
            init(mode, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
        }
}
