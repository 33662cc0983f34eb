/*
 * Decodes stored API credentials into an ApiSecret and returns them together with the string that
 * should be kept in storage. Input with exactly eight ampersand-separated parts is read as a
 * Base64 key followed by seven Base64 fields, each decrypted with that key through SecretsCryptor.
 * Any other input is decrypted whole by Cryptor and parsed as JSON holding "client" and
 * "endpoints" objects. Eight-part input whose decoded API endpoint lacks the sentinel is
 * re-encrypted under a newly generated AES-256 key, and that new string is returned. Every other
 * case returns the input string unchanged.
 */
package app.secrets

import crypto.Cryptor
import model.ApiSecret
import org.json.JSONObject
import reporting.CrashReporter
import secretscrypto.SecretsCryptor
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.Locale
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException

/**
 * cryptor serves only the whole-string JSON format, while secretsCryptor supplies the Base64
 * coder, charset, per-field cryptor and crash reporter for the eight-part format.
 */
class SecretsInitialiser(val cryptor: Cryptor,
                         private val secretsCryptor: SecretsCryptor) {
    /**
     * Must be assigned before a JSON-format input fails with IllegalArgumentException, since that
     * path reports through it.
     */
    lateinit var crashReporter: CrashReporter
    /**
     * An API endpoint containing this substring skips re-encryption, so the original input string
     * is kept.
     */
    private val dataApiSentinel = "https://data-api"

    fun initialiseSecrets(encryptedApiSecrets: String): InitialisedSecretsResult {
        // The count comes straight from split, so "a&b&c&d&e&f&g&" still gives 8 parts with an
        // empty last part, while nine parts go to the JSON path.
        val eightParts = encryptedApiSecrets.split("&").size == 8
        val apiSecret =
            if (eightParts) {
                try {
                    // The first part is the key; the other parts are fields encrypted with it.
                    val encryptedParts =
                            encryptedApiSecrets.split("&").toTypedArray()
                    // Field order is key, id, secret, hmac, code, API endpoint, data endpoint,
                    // sentry URL; the string built during re-encryption writes the same order, so
                    // both must change together.
                    val key = secretsCryptor.base64Coder.decode(encryptedParts[0])
                    val id = secretsCryptor.base64Coder.decode(encryptedParts[1])
                    val secret = secretsCryptor.base64Coder.decode(encryptedParts[2])
                    val hmac = secretsCryptor.base64Coder.decode(encryptedParts[3])
                    val code = secretsCryptor.base64Coder.decode(encryptedParts[4])
                    val apiEndpoint = secretsCryptor.base64Coder.decode(encryptedParts[5])
                    val dataEndpoint = secretsCryptor.base64Coder.decode(encryptedParts[6])
                    val sentryUrl = secretsCryptor.base64Coder.decode(encryptedParts[7])
                    // The eight-part format carries no tutelaApiKey, so it is empty here.
                    ApiSecret(
                            sentryUrl = String(secretsCryptor.cryptor.decrypt(key, sentryUrl)),
                            id = String(secretsCryptor.cryptor.decrypt(key, id)),
                            secret = String(secretsCryptor.cryptor.decrypt(key, secret)),
                            hmac = String(secretsCryptor.cryptor.decrypt(key, hmac)),
                            tutelaApiKey = "",
                            code = String(secretsCryptor.cryptor.decrypt(key, code)),
                            dataEndpoint = String(secretsCryptor.cryptor.decrypt(key, dataEndpoint)),
                            apiEndpoint = String(secretsCryptor.cryptor.decrypt(key, apiEndpoint)))
                } catch (e: Exception) {
                    val error = e.toString()
                    // Listed crypto failures give a null ApiSecret, which later selects the
                    // pass-through result; any other exception propagates to the caller.
                    when (e) {
                        is NoSuchPaddingException,
                        is NoSuchAlgorithmException,
                        is InvalidKeyException,
                        is BadPaddingException,
                        is InvalidAlgorithmParameterException,
                        is IllegalBlockSizeException -> null
                        else -> throw e
                    }
                }
            } else {
                // The list of secrets is encoded in JSON.
                var secretsEncoded = ""
                try {
                    // Only IllegalArgumentException is reported; after either caught exception
                    // secretsEncoded stays empty and this branch yields null.
                    secretsEncoded = cryptor.decryptToString(encryptedApiSecrets)
                } catch (e: IllegalArgumentException) {
                    crashReporter.report("Secrets: Something went wrong with decoding ApiSecret: ${e.localizedMessage}")
                } catch (e: IllegalBlockSizeException) {
                    val error = e.localizedMessage
                }

                if (secretsEncoded.isNotEmpty()) {
                    // JSONException from malformed text or a missing required key is not caught
                    // here and reaches the caller; optString gives an empty string when
                    // tutelaApiKey is absent.
                    val secretsJson = JSONObject(secretsEncoded)
                    val client = secretsJson.getJSONObject("client")
                    val endpoints = secretsJson.getJSONObject("endpoints")

                    ApiSecret(
                            hmac = client.getString("hmac"),
                            id = client.getString("id"),
                            secret = client.getString("secret"),
                            code = client.getString("code"),
                            sentryUrl = client.getString("sentryUrl"),
                            tutelaApiKey = client.optString("tutelaApiKey"),
                            apiEndpoint = endpoints.getString("api"),
                            dataEndpoint = endpoints.getString("data")
                    )
                } else {
                    null
                }
            }

        apiSecret.toString()

        // Re-encryption happens only for eight-part input that decoded successfully; JSON input
        // and failed decodes fall to the else branch with the original string.
        return if (eightParts && apiSecret != null && !apiSecret.apiEndpoint.contains(dataApiSentinel)) {
            val encryptedApiSecret =
                    ApiSecret(sentryUrl = apiSecret.sentryUrl,
                            hmac = apiSecret.hmac,
                            id = apiSecret.id,
                            secret = apiSecret.secret,
                            code = apiSecret.code,
                            tutelaApiKey = apiSecret.tutelaApiKey,
                            dataEndpoint = apiSecret.dataEndpoint,
                            apiEndpoint = apiSecret.apiEndpoint)
            // Re-encrypt every field with a fresh AES-256 key, stored as the first part.
            val secretsToStore =
                try {
                    val random = SecureRandom()
                    // AES with a 256-bit size gives a 32-byte raw key from encoded, which becomes
                    // the first part of the stored string.
                    val keyGenerator = KeyGenerator.getInstance("AES")
                    keyGenerator.init(256, random)
                    val key = keyGenerator.generateKey().encoded
                    val charset = secretsCryptor.charset
                    val id = secretsCryptor.cryptor.encrypt(key, encryptedApiSecret.id.toByteArray(charset))
                    val secret = secretsCryptor.cryptor.encrypt(key, encryptedApiSecret.secret.toByteArray(charset))
                    val hmac = secretsCryptor.cryptor.encrypt(key, encryptedApiSecret.hmac.toByteArray(charset))
                    val code = secretsCryptor.cryptor.encrypt(key, encryptedApiSecret.code.toByteArray(charset))
                    val sentryUrl = secretsCryptor.cryptor.encrypt(key, encryptedApiSecret.sentryUrl.toByteArray(charset))
                    val apiEndpoint = secretsCryptor.cryptor.encrypt(key, encryptedApiSecret.apiEndpoint.toByteArray(charset))
                    val dataEndpoint = secretsCryptor.cryptor.encrypt(key, encryptedApiSecret.dataEndpoint.toByteArray(charset))
                    // Locale.US keeps the output independent of the device locale.
                    String.format(Locale.US, "%s&%s&%s&%s&%s&%s&%s&%s",
                            secretsCryptor.base64Coder.encode(key),
                            secretsCryptor.base64Coder.encode(id),
                            secretsCryptor.base64Coder.encode(secret),
                            secretsCryptor.base64Coder.encode(hmac),
                            secretsCryptor.base64Coder.encode(code),
                            secretsCryptor.base64Coder.encode(apiEndpoint),
                            secretsCryptor.base64Coder.encode(dataEndpoint),
                            secretsCryptor.base64Coder.encode(sentryUrl))
                } catch (e: Exception) {
                    // Every failure is reported, but only the listed crypto exceptions produce a
                    // null string; anything else is rethrown.
                    secretsCryptor.crashReporter.report("Error encrypting secret : $e")
                    when (e) {
                        is NoSuchPaddingException,
                        is NoSuchAlgorithmException,
                        is InvalidKeyException,
                        is BadPaddingException,
                        is IllegalBlockSizeException -> null
                        else -> throw e
                    }
                }
            // encryptedApiSecrets is null here when re-encryption failed, even though apiSecret is
            // non-null.
            InitialisedSecretsResult(
                    encryptedApiSecrets = secretsToStore,
                    apiSecret = encryptedApiSecret)
        } else {
            InitialisedSecretsResult(
                    encryptedApiSecrets = encryptedApiSecrets,
                    apiSecret = apiSecret)
        }
    }

    /**
     * Holds the string to persist, which is the new eight-part string, the original input or null,
     * paired with the decoded secret or null.
     */
    data class InitialisedSecretsResult(
            val encryptedApiSecrets: String?,
            val apiSecret: ApiSecret?)
}
